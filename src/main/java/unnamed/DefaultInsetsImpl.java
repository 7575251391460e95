/*
 * Baseline window-insets implementation that reports nothing. Every insets getter resolves to
 * EdgeInsets.e, k and l return false, m returns true for any type, the cutout is null, and the
 * setters and d do nothing. a, b and c all return the wrapped handle unchanged. equals and
 * hashCode are built on the overridable getters rather than on fields, so subclasses that override
 * those getters change equality to match.
 */
package unnamed;

import android.os.Build;
import android.view.View;

import java.util.Objects;

public class DefaultInsetsImpl extends WindowInsetsImpl {
    public static final WindowInsetsHandle b;
    public final WindowInsetsHandle a;

    static {
        // Builder choice by SDK level: 34 and above, 31–33, 30, 29, and the base builder below 29.
        int sdk = Build.VERSION.SDK_INT;
        // Shared instance built with the builder for the running SDK level
        b = (sdk >= 34 ? new WindowInsetsBuilder34() : sdk >= 31 ? new WindowInsetsBuilder31() : sdk >= 30 ? new WindowInsetsBuilder30() : sdk >= 29 ? new WindowInsetsBuilder29() : new WindowInsetsBuilder())
                .b().a.a().a.b().a.c();
    }

    public WindowInsetsHandle a() { return this.a; }

    public WindowInsetsHandle b() { return this.a; }

    public WindowInsetsHandle c() { return this.a; }

    public void d(View view) { }

    public DisplayCutoutCompat e() { return null; }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DefaultInsetsImpl)) return false;
        DefaultInsetsImpl otherState = (DefaultInsetsImpl) other;
        // hashCode hashes the same five getters, so objects that are equal also share a hash.
        return l() == otherState.l() && k() == otherState.k() && Objects.equals(i(), otherState.i()) && Objects.equals(g(), otherState.g()) && Objects.equals(e(), otherState.e());
    }

    /**
     * f, h and j delegate to i, so a subclass that overrides only i changes all four.
     */
    public EdgeInsets f() { return i(); }

    public EdgeInsets g() { return EdgeInsets.e; }

    public EdgeInsets h() { return i(); }

    public EdgeInsets i() { return EdgeInsets.e; }

    public EdgeInsets j() { return i(); }

    public boolean k() { return false; }

    public boolean l() { return false; }

    public boolean m(int type) { return true; }

    public void n(EdgeInsets[] values) { }

    public void o(WindowInsetsHandle value) { }

    public void p(EdgeInsets value) { }

    public void q(int value) { }

    @Override
    public int hashCode() { return Objects.hash(l(), k(), i(), g(), e()); }

    public DefaultInsetsImpl(WindowInsetsHandle a) {
        this.a = a;
    }
}
