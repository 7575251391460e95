package unnamed;

/**
 * A registration that ends when it is closed, e.g. the cancel hook a request registers on its
 * DefaultOptions. It is AutoCloseable, so HttpRequests releases it with close().
 */
public interface Cancellable extends AutoCloseable {
    /** Releases the registration; closing it again does nothing. */
    @Override
    void close();
}
