package unnamed;

/**
 * Create-credential failure whose type is not one this code knows; the type is kept as given.
 */
public final class CustomCredentialException extends CreateException {
    public CustomCredentialException(String type, CharSequence message) {
        super(type, message);
    }
}
