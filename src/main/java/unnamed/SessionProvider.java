/*
 * Single-method source of the current session as a CloseableCache.
 */
package unnamed;

public interface SessionProvider {
    CloseableCache getSession();
}
