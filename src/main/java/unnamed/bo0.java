package unnamed;

import android.os.Build;
import android.view.View;

import java.util.Objects;

/**
 * Base versions return the stored instance, fixed defaults or no-ops, and subclasses override
 * them.
 */
public class bo0 extends WindowInsetsImpl {
    public static final fo0 b;
    public final fo0 a;

    static {
        int sdk = Build.VERSION.SDK_INT;
        // Shared instance built with the builder for the running SDK level
        b = (sdk >= 34 ? new sn0() : sdk >= 31 ? new rn0() : sdk >= 30 ? new qn0() : sdk >= 29 ? new pn0() : new on0())
                .b().a.a().a.b().a.c();
    }

    public fo0 a() { return this.a; }

    public fo0 b() { return this.a; }

    public fo0 c() { return this.a; }

    public void d(View view) { }

    public io_2 e() { return null; }

    /**
     * Equality and hashCode read the same five accessors, so an override affects both alike.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof bo0)) return false;
        bo0 otherState = (bo0) other;
        return l() == otherState.l() && k() == otherState.k() && Objects.equals(i(), otherState.i()) && Objects.equals(g(), otherState.g()) && Objects.equals(e(), otherState.e());
    }

    public c00 f() { return i(); }

    public c00 g() { return c00.e; }

    public c00 h() { return i(); }

    public c00 i() { return c00.e; }

    public c00 j() { return i(); }

    public boolean k() { return false; }

    public boolean l() { return false; }

    /**
     * The base version accepts every type.
     */
    public boolean m(int type) { return true; }

    public void n(c00[] values) { }

    public void o(fo0 value) { }

    public void p(c00 value) { }

    public void q(int value) { }

    @Override
    public int hashCode() { return Objects.hash(l(), k(), i(), g(), e()); }

    public bo0(fo0 a) {
        this.a = a;
    }
}
