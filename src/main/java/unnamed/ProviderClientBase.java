package unnamed;

import android.view.View;

/** Effect info of one fragment operation. */
public abstract class ProviderClientBase {
    public final ProviderConfig operation;

    public ProviderClientBase(ProviderConfig operation) {
        this.operation = operation;
    }

    /**
     * True when the operation leaves the view's visibility as it is, so there is nothing to animate:
     * the view's state (no view counts as removed) equals the final state, or neither is visible.
     */
    public final boolean isDetached() {
        View view = this.operation.fragment.view;
        int current;
        if (view == null) {
            current = 0;
        } else if (view.getVisibility() == View.GONE) {
            current = 2;
        } else if (view.getVisibility() == View.INVISIBLE || view.getAlpha() == 0f) {
            current = 3;
        } else {
            current = 1;
        }
        int target = this.operation.finalState;
        return current == target || (current != 1 && target != 1);
    }
}
