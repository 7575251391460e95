package unnamed;

/** Receives one value per call (a configuration, a window layout, ...). */
public interface ValueConsumer {
    void accept(Object value);
}
