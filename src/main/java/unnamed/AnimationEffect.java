package unnamed;

import android.view.ViewGroup;

/** A fragment transition effect: prepared, then started, or cancelled for an operation. */
public abstract class AnimationEffect {
    public abstract void prepare(ViewGroup container);

    public abstract void start(ViewGroup container);

    public abstract void cancel(Operation operation, ViewGroup container);
}
