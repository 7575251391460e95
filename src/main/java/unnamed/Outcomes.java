package unnamed;

/** Kotlin Result.exceptionOrNull: the exception of a failed result, null for any other value. */
public final class Outcomes {

    public static Throwable exceptionOf(Object result) {
        return result instanceof FailedResult ? ((FailedResult) result).exception : null;
    }
}
