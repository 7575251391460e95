package unnamed;

/** The unchecked error that MethodCallHandler.throwMessageError throws, carrying its message. */
public final class MessageError extends RuntimeException {

    public MessageError(String message) {
        super(message);
    }
}
