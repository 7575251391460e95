package unnamed;

import android.view.View;
import android.view.WindowInsets;

import java.util.Objects;

/**
 * WindowInsetsCompat under its short name: wraps a WindowInsetsCompat2 and exposes its impl as a.
 * One made while its compat's impl is still being built gets a base impl of its own.
 */
public final class fo0 {
    public final WindowInsetsCompat2 compat;
    public final bo0 a;

    public fo0(WindowInsetsCompat2 compat) {
        this.compat = compat;
        this.a = compat.impl != null ? compat.impl : new bo0(this);
    }

    /** Wraps platform insets; an attached view also gives its root insets and root view. */
    public static fo0 a(View view, WindowInsets insets) {
        return new fo0(WindowInsetsCompat2.buildCompat(view, insets));
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof fo0 && Objects.equals(this.a, ((fo0) other).a);
    }

    @Override
    public final int hashCode() {
        return this.a == null ? 0 : this.a.hashCode();
    }
}
