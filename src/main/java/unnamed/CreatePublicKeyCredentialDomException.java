/*
 * Exception that carries a DomError; its type string is a fixed credential-creation prefix
 * followed by the error's name. The public constructor builds that type, and the private one hands
 * type and message to the superclass before storing data.
 */
package unnamed;

public final class CreatePublicKeyCredentialDomException extends CredentialCreationException
{
    public static final int VERSION = 0;
    public final DomError data;
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
    }
    
    public CreatePublicKeyCredentialDomException(final DomError data, final String s) {
        this(data, s, "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/".concat(data.name));
    }

    private CreatePublicKeyCredentialDomException(final DomError data, final String s, final String type) {
        super(type, s);
        if (type.length() <= 0) {
            MethodCallHandler.throwIllegalArgumentMessage("type must not be empty");
            throw null;
        }
        this.data = data;
    }
}
