package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * A step of a conditional chain, chosen by kind. Kind 1 hands its input on unchanged, so the chain
 * ends with its initial value once every chosen step has run in order.
 */
public final class StepFunction implements AsyncTransform {
    public final int kind;

    public StepFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final ListenableFuture apply(Object input) {
        if (this.kind != 1) {
            throw new IllegalStateException("No step of kind " + this.kind);
        }
        return FutureUtils.immediate(input);
    }
}
