package unnamed;

/** Kotlin require's failure: throws IllegalArgumentException with the message. */
public final class Requirements {

    public static void fail(String message) {
        ArgumentErrors.throwIllegalArgumentMessage(message);
    }
}
