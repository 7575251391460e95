package unnamed;

/**
 * Thrown when a built or parsed message lacks required fields; its message text is what parse
 * failures report.
 */
public final class UninitializedMessage extends RuntimeException {

    public UninitializedMessage() {
        super("Message was missing required fields.");
    }
}
