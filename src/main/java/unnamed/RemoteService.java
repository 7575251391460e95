package unnamed;

import android.os.IBinder;

/**
 * Proxy of a connected Play services service; see ParcelProxy.
 */
public final class RemoteService extends ParcelProxy {
    public RemoteService(IBinder remote, String descriptor) {
        super(remote, descriptor);
    }
}
