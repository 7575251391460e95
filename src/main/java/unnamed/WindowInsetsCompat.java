/*
 * Wraps platform WindowInsets in an SDK-specific implementation picked when the object is built,
 * and delegates equality and hashing to it. buildCompat is the entry point for a view's insets: it
 * wraps them and, when the view is attached, passes the implementation the root insets, root view
 * and system UI visibility.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import java.util.Objects;

public final class WindowInsetsCompat {
    /**
     * Picked once in the static block by SDK level: 34 and up, 30 and up, otherwise DefaultInsetsImpl.b.
     */
    public static WindowInsetsCompat DEFAULT;
    public final DefaultInsetsImpl impl;

    /**
     * Builds a DefaultInsetsImpl whose handle points back to this wrapper, without platform
     * insets.
     */
    public WindowInsetsCompat() {
        this.impl = new DefaultInsetsImpl(new WindowInsetsHandle(this));
    }

    public WindowInsetsCompat(WindowInsets windowInsets) {
        if (Build.VERSION.SDK_INT >= 34) {
            this.impl = new WindowInsetsCompat34(this, windowInsets);
            return;
        }
        if (Build.VERSION.SDK_INT >= 31) {
            this.impl = new WindowInsetsCompat31(this, windowInsets);
            return;
        }
        if (Build.VERSION.SDK_INT >= 30) {
            this.impl = new WindowInsetsCompat30(this, windowInsets);
            return;
        }
        // SDK 29 gets WindowInsetsCompatApi30 and 28 gets WindowInsetsCompat28; below 28
        // StableInsetsWindowInsets is used.
        if (Build.VERSION.SDK_INT >= 29) {
            this.impl = new WindowInsetsCompatApi30(this, windowInsets);
        } else if (Build.VERSION.SDK_INT >= 28) {
            this.impl = new WindowInsetsCompat28(this, windowInsets);
        } else {
            this.impl = new StableInsetsWindowInsets(this, windowInsets);
        }
    }

    public static WindowInsetsCompat buildCompat(View view, WindowInsets insets) {
        // Null insets fail here with NullPointerException; a null or detached view leaves only the
        // plain wrapper.
        WindowInsetsCompat compat = new WindowInsetsCompat(Objects.requireNonNull(insets));
        if (view != null && view.isAttachedToWindow()) {
            WindowInsetsCompat rootInsets = RootInsetsHelper.getRootWindowInsets(view);
            DefaultInsetsImpl impl = compat.impl;
            impl.o(new WindowInsetsHandle(rootInsets));
            impl.d(view.getRootView());
            impl.q(view.getWindowSystemUiVisibility());
        }

        return compat;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof WindowInsetsCompat)) {
            return false;
        } else {
            WindowInsetsCompat compat = (WindowInsetsCompat)other;
            return Objects.equals(this.impl, compat.impl);
        }
    }

    @Override
    public final int hashCode() {
        DefaultInsetsImpl impl = this.impl;
        // Equality through Objects.equals treats two null implementations as equal, and this
        // branch gives them the same hash, 0.
        return impl == null ? 0 : impl.hashCode();
    }

    static {
        if (Build.VERSION.SDK_INT >= 34) {
            DEFAULT = WindowInsetsCompat34.CONSUMED;
        } else if (Build.VERSION.SDK_INT >= 30) {
            DEFAULT = WindowInsetsCompat30.CONSUMED_INSETS;
        } else {
            DEFAULT = DefaultInsetsImpl.b.compat;
        }

    }
}
