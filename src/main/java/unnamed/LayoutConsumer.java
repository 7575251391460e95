package unnamed;

/** Receives the window layouts a LayoutSource reports after start, until detach. */
public interface LayoutConsumer extends ValueConsumer {
}
