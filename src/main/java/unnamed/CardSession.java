/*
 * Holds a SessionAccount and a SessionConfig together; both final fields are set once by the
 * constructor.
 */
package unnamed;

public final class CardSession {
    public final SessionAccount account;
    public final SessionConfig config;

    public CardSession(SessionAccount sessionAccount, SessionConfig sessionConfig) {
        this.account = sessionAccount;
        this.config = sessionConfig;
    }
}
