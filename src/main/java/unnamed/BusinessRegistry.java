package unnamed;

/**
 * Holds the token of the one live call that may run. Opening a call replaces the token, so the
 * loops of an earlier call see themselves inactive and stop; releasing clears it.
 */
public final class BusinessRegistry {
    public SessionToken activeToken;

    public synchronized BusinessSession open(String requestId) {
        BusinessSession session = new BusinessSession(requestId);
        activeToken = session;
        return session;
    }

    public synchronized boolean isActive(SessionToken token) {
        return token != null && activeToken == token;
    }

    /** Same as isActive. */
    public boolean isCurrent(SessionToken token) {
        return isActive(token);
    }

    /** Clears the token only when it belongs to the call with this id. */
    public synchronized void release(String requestId) {
        if (activeToken != null && activeToken.id.equals(requestId)) {
            activeToken = null;
        }
    }
}
