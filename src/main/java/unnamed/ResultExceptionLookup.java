package unnamed;

/** Kotlin Result.exceptionOrNull under another name; calls Outcomes.exceptionOf. */
public final class ResultExceptionLookup {

    public static Throwable a(Object result) {
        return Outcomes.exceptionOf(result);
    }
}
