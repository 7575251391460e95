/*
 * Lazily creates one process-wide CloudClient and returns that same instance to every caller of
 * getClient. The check and the creation both run under the holder's monitor, so concurrent first
 * calls build only one client.
 */
package unnamed;

import android.content.Context;

public final class ClientHolder {
    public static final ClientHolder INSTANCE;
    public CloudClient client;

    static {
        ClientHolder clientHolder = new ClientHolder();
        INSTANCE = clientHolder;
        clientHolder.client = null;
    }

    public static CloudClient getClient(Context context) {
        CloudClient cloudClient;
        ClientHolder clientHolder = INSTANCE;
        synchronized (clientHolder) {
            if (clientHolder.client == null) {
                // Uses the application context when there is one, so the cached client does not
                // keep a short-lived context such as an activity. If that is null, it falls back
                // to the context passed in.
                Context applicationContext = context.getApplicationContext();
                if (applicationContext != null) {
                    context = applicationContext;
                }
                clientHolder.client = new CloudClient(context);
            }
            cloudClient = clientHolder.client;
        }
        return cloudClient;
    }
}
