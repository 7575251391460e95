package unnamed;

/**
 * A call made on a connected Play services client: it sends its request to the client's service
 * and completes completion (a TaskCompletion) when the answer comes.
 */
public interface RemoteCall {
    void accept(Object client, Object completion);
}
