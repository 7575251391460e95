package unnamed;

import android.view.View;
import android.view.WindowInsets;

import java.util.Objects;

/**
 * WindowInsetsCompat under its short name: wraps a WindowInsetsCompat and exposes its impl as a.
 * One made while its compat's impl is still being built gets a base impl of its own.
 */
public final class WindowInsetsHandle {
    public final WindowInsetsCompat compat;
    public final DefaultInsetsImpl a;

    public WindowInsetsHandle(WindowInsetsCompat compat) {
        this.compat = compat;
        this.a = compat.impl != null ? compat.impl : new DefaultInsetsImpl(this);
    }

    /** Wraps platform insets; an attached view also gives its root insets and root view. */
    public static WindowInsetsHandle a(View view, WindowInsets insets) {
        return new WindowInsetsHandle(WindowInsetsCompat.buildCompat(view, insets));
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof WindowInsetsHandle && Objects.equals(this.a, ((WindowInsetsHandle) other).a);
    }

    @Override
    public final int hashCode() {
        return this.a == null ? 0 : this.a.hashCode();
    }
}
