package unnamed;

import android.os.Bundle;

/** Extra parameters waiting to go into the next event bundle; reset drops them. */
public final class BundleContext {
    /** A context that nobody adds to, used when the tracker's own is not wanted. */
    public static final BundleContext DEFAULT = new BundleContext();

    public final Bundle extras = new Bundle();

    public synchronized void reset() {
        this.extras.clear();
    }
}
