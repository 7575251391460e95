package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

/**
 * Window insets impl over platform insets (the API 20 level). It answers DefaultInsetsImpl's short-named getters
 * with the named ones, so equality and hashing see the real values. Visibility is read from the
 * insets: status bars from the top, navigation bars from the other edges, the keyboard from what the
 * root view hides at the bottom beyond the stable insets, a cutout from getDisplayCutout.
 */
public abstract class WindowInsetsBase extends DefaultInsetsImpl {
    public final WindowInsetsCompat host;
    public final WindowInsets windowInsets;
    public WindowInsetsCompat rootWindowInsets;
    public int systemUiVisibility;
    public int rootViewHiddenBottom = -1;
    public Insets systemWindowInsets;

    public WindowInsetsBase(WindowInsetsCompat host, WindowInsets windowInsets) {
        // DefaultInsetsImpl keeps its host under the short name; the getters that return it are overridden here.
        super(null);
        this.host = host;
        this.windowInsets = windowInsets;
    }

    public abstract WindowInsetsCompat consumeStableInsets();

    public abstract WindowInsetsCompat consumeSystemWindowInsets();

    public abstract Insets getStableInsets();

    public abstract void setStableInsets(Insets insets);

    public abstract boolean isConsumed();

    public WindowInsetsCompat consumeDisplayCutout() {
        return this.host;
    }

    public DisplayCutoutCompat getDisplayCutout() {
        return null;
    }

    public Insets getSystemWindowInsets() {
        if (this.systemWindowInsets == null) {
            WindowInsets insets = this.windowInsets;
            this.systemWindowInsets = Insets.of(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        }
        return this.systemWindowInsets;
    }

    public Insets getMandatorySystemGestureInsets() {
        return getSystemWindowInsets();
    }

    public Insets getSystemGestureInsets() {
        return getSystemWindowInsets();
    }

    public Insets getTappableElementInsets() {
        return getSystemWindowInsets();
    }

    public boolean isRound() {
        return this.windowInsets.isRound();
    }

    public void setRootWindowInsets(WindowInsetsCompat rootWindowInsets) {
        this.rootWindowInsets = rootWindowInsets;
    }

    /** Remembers how much of the root view the window's visible frame leaves out at the bottom. */
    public void applyRootView(View rootView) {
        Rect frame = new Rect();
        rootView.getWindowVisibleDisplayFrame(frame);
        int[] location = new int[2];
        rootView.getLocationOnScreen(location);
        this.rootViewHiddenBottom = Math.max(0, location[1] + rootView.getHeight() - frame.bottom);
    }

    /** True when every type bit in the mask is visible. */
    public boolean isVisible(int typeMask) {
        for (int type = 1; type <= 256; type <<= 1) {
            if ((typeMask & type) != 0 && !isTypeVisible(type)) {
                return false;
            }
        }
        return true;
    }

    public boolean isTypeVisible(int type) {
        Insets system = getSystemWindowInsets();
        switch (type) {
            case 1:
                return system.top > 0;
            case 2:
                return system.left > 0 || system.right > 0 || system.bottom > 0;
            case 8: {
                int hidden = this.rootViewHiddenBottom >= 0 ? this.rootViewHiddenBottom : system.bottom;
                return hidden > getStableInsets().bottom;
            }
            case 128:
                return getDisplayCutout() != null;
            default:
                return true;
        }
    }

    @Override
    public final WindowInsetsHandle a() {
        return new WindowInsetsHandle(consumeDisplayCutout());
    }

    @Override
    public final WindowInsetsHandle b() {
        return new WindowInsetsHandle(consumeStableInsets());
    }

    @Override
    public final WindowInsetsHandle c() {
        return new WindowInsetsHandle(consumeSystemWindowInsets());
    }

    @Override
    public final void d(View view) {
        applyRootView(view);
    }

    @Override
    public final DisplayCutoutCompat e() {
        return getDisplayCutout();
    }

    @Override
    public final EdgeInsets f() {
        return getMandatorySystemGestureInsets();
    }

    @Override
    public final EdgeInsets g() {
        return getStableInsets();
    }

    @Override
    public final EdgeInsets h() {
        return getSystemGestureInsets();
    }

    @Override
    public final EdgeInsets i() {
        return getSystemWindowInsets();
    }

    @Override
    public final EdgeInsets j() {
        return getTappableElementInsets();
    }

    @Override
    public final boolean k() {
        return isConsumed();
    }

    @Override
    public final boolean l() {
        return isRound();
    }

    @Override
    public final boolean m(int type) {
        return isVisible(type);
    }

    @Override
    public final void o(WindowInsetsHandle value) {
        setRootWindowInsets(value == null ? null : value.compat);
    }

    @Override
    public final void p(EdgeInsets value) {
        setStableInsets(value == null ? null : Insets.of(value));
    }

    @Override
    public final void q(int value) {
        this.systemUiVisibility = value;
    }
}
