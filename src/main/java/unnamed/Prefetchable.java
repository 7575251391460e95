package unnamed;

/** Heartbeat controller: prefetch records today's heartbeat in the background. */
public interface Prefetchable {
    void prefetch();
}
