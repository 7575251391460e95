package unnamed;

/**
 * SessionToken under the name BusinessRegistry.open returns it by.
 */
public final class BusinessSession extends SessionToken {
    public BusinessSession(String id) {
        super(id);
    }
}
