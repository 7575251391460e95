package unnamed;

/** A fragment used in a state that does not allow the call (no view, no host, ...). */
public final class FragmentException extends IllegalStateException {
    public FragmentException(String message) {
        super(message);
    }
}
