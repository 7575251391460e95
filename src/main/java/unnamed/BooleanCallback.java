package unnamed;

/**
 * Gets whether Dart handled a key event.
 */
public interface BooleanCallback {
    void accept(boolean handled);
}
