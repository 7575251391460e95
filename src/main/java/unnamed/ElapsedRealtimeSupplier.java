/*
 * Exposes SystemClock.elapsedRealtime as a CancelCheck: each run returns the milliseconds since
 * boot, including deep sleep, boxed as a Long. The shared INSTANCE carries the member-reference
 * metadata naming that method.
 */
package unnamed;

import android.os.SystemClock;

public final class ElapsedRealtimeSupplier extends MemberReference implements CancelCheck {
    public static final ElapsedRealtimeSupplier INSTANCE = new ElapsedRealtimeSupplier(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    public ElapsedRealtimeSupplier(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object run() {
        return Long.valueOf(SystemClock.elapsedRealtime());
    }
}
