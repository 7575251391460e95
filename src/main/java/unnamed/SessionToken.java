package unnamed;

/**
 * Identity of one live call in its BusinessRegistry: the call counts as active only while the
 * registry holds this very object, so tokens are compared by reference.
 */
public class SessionToken {
    /** The request id Dart gave the call. */
    public final String id;

    public SessionToken(String id) {
        this.id = id;
    }
}
