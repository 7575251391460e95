package unnamed;

/**
 * Failed outcome of a run-catching block; the same thing as FailedResult.
 */
public final class FailureResult extends FailedResult {
    public FailureResult(Throwable exception) {
        super(exception);
    }
}
