package unnamed;

/** Kotlin Result.Failure under another name; the same thing as FailedResult. */
public final class ResultFailure extends FailedResult {

    public ResultFailure(Throwable exception) {
        super(exception);
    }
}
