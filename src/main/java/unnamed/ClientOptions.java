package unnamed;

/**
 * Options an API client is created with (NoClientOptions.INSTANCE when there are none).
 */
public interface ClientOptions {
}
