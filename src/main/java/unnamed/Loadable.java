package unnamed;

/** Heartbeat controller: fetchAsync hands out the stored heartbeats (and clears them) as a result. */
public interface Loadable {
    ResultHolder fetchAsync();
}
