package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

/**
 * Client of one Play services service: serviceId names the service, the subclass tells the
 * minimum Play services version, the service's interface descriptor, the action that starts it
 * and how to wrap its binder. callbacks and failedListener hear about the connection.
 */
public abstract class GmsServiceClient extends BaseClient {
    public final Context context;
    public final Looper looper;
    public final int serviceId;
    public final ClientConfig config;
    public final ConnectionListener callbacks;
    public final ConnectionListener failedListener;
    public final int flags;

    public GmsServiceClient(Context context, Looper looper, int serviceId, ClientConfig config, ConnectionListener callbacks, ConnectionListener failedListener, int flags) {
        this.context = context;
        this.looper = looper;
        this.serviceId = serviceId;
        this.config = config;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
        this.flags = flags;
    }

    public abstract int getMinApkVersion();

    public abstract IInterface createServiceInterface(IBinder binder);

    public abstract String getServiceDescriptor();

    public abstract String getStartServiceAction();
}
