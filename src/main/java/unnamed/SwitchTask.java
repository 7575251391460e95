package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Future step chosen by kind. Kind 5 runs step (an AsyncTransform) on the input, with target the
 * Storage it works on; a step chain's source keeps its per-step entries in target (a List).
 */
public final class SwitchTask implements AsyncTransform {
    public final Object target;
    public final int kind;
    public final Object step;

    public SwitchTask(Object target, int kind, Object step) {
        this.target = target;
        this.kind = kind;
        this.step = step;
    }

    @Override
    public final ListenableFuture apply(Object input) {
        if (this.kind != 5) {
            throw new IllegalStateException("No step of kind " + this.kind);
        }
        try {
            return ((AsyncTransform) this.step).apply(input);
        } catch (Exception exception) {
            throw rethrow(exception);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
