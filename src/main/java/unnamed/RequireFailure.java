package unnamed;

/** Kotlin require's failure under another name: throws IllegalArgumentException(message). */
public final class RequireFailure {

    public static void s(String message) {
        ArgumentErrors.throwIllegalArgumentMessage(message);
    }
}
