/*
 * Abstract Resources subclass whose constructor passes null to its superclass; NO_FLAGS is zero.
 */
package unnamed;

import android.content.res.Resources;

public abstract class NullContextResources extends Resources {
    public static final int NO_FLAGS;

    static {
        NO_FLAGS = 0;
    }

    protected NullContextResources() {
        super(null);
    }
}
