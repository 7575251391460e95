package unnamed;

/**
 * Options an API client is created with (DefaultOptions2.INSTANCE when there are none).
 */
public interface ClientOptions {
}
