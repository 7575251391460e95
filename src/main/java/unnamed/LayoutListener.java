package unnamed;

/** Receives each window layout (a LayoutSnapshot) that a WindowLayoutTracker hands on. */
public interface LayoutListener extends ValueConsumer {
}
