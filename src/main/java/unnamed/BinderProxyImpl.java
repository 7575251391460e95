/*
 * Concrete BinderProxyBase that adds nothing and passes all three values through.
 */
package unnamed;

import android.os.IBinder;

public final class BinderProxyImpl extends BinderProxyBase {
    public BinderProxyImpl(IBinder remote, String descriptor, int type) {
        super(remote, descriptor, type);
    }
}
