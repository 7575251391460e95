package unnamed;

import android.os.IBinder;

/**
 * Proxy of the sign-in service binder; kind is the variant number the client passes. See
 * ParcelProxy.
 */
public final class SignInServiceProxy extends ParcelProxy {
    public final int kind;

    public SignInServiceProxy(IBinder remote, String descriptor, int kind) {
        super(remote, descriptor);
        this.kind = kind;
    }
}
