// Stand-in for a Play services API client connection: there is no Play services here, so connecting fails as on a device without it.
package unnamed;

import android.content.Context;

/**
 * Connection to Play services for one client. connect ends as it does on a device without Play
 * services: logger logs it and listener, when set, gets SERVICE_MISSING (code 1).
 */
public class Connector {
    public final Context context;
    public final ClientLogger logger;
    public ConnectionListener listener;

    public Connector(Context context, ClientLogger logger) {
        this.context = context;
        this.logger = logger;
    }

    public final void connect() {
        ConnectionStatus result = new ConnectionStatus(1, null, "Google Play services is missing on this device");
        this.logger.log("Connection failed: " + result);
        ConnectionListener listener = this.listener;
        if (listener != null) {
            listener.dispatch(result);
        }
    }
}
