package unnamed;

/**
 * Told the outcome of a Play services connection attempt.
 */
public interface ConnectionListener {
    void dispatch(ConnectionStatus status);
}
