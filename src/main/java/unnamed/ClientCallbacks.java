package unnamed;

/**
 * Callback settings an API client is created with; the stand-in client holds them without use,
 * since no call reaches Play services.
 */
public final class ClientCallbacks {
}
