package unnamed;

/**
 * Failed outcome of a run-catching block; the same thing as FailedResult.
 */
public final class CaughtFailure extends FailedResult {
    public CaughtFailure(Throwable exception) {
        super(exception);
    }
}
