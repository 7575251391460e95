package unnamed;

import java.util.concurrent.CancellationException;

/**
 * A job (Job): the lifecycle of a coroutine or of a group of them, stored in a context under
 * JobKeys.JOB. It is new, active, cancelling or completed; cancelling a job cancels its children,
 * and a job completes only after all its children have.
 */
public interface CoroutineJob extends ContextElement {
    boolean isActive();

    boolean isCompleted();

    boolean isCancelled();

    boolean start();

    void cancel(CancellationException cause);

    CancellationException getCancellationCause();

    void invokeOnCompletion(FrameHandler handler);

    Object join(Holder continuation);
}
