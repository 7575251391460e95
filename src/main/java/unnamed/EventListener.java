/*
 * Listener for events given as a name and a string payload; DEFAULT is a shared NoOpEventListener.
 */
package unnamed;

public interface EventListener {
    NoOpEventListener DEFAULT = new NoOpEventListener(12);

    void onEvent(String event, String data);
}
