package unnamed;

/**
 * Gets Dart's reply to a key event sent on the key event channel.
 */
public interface KeyEventListener {
    void onKeyEventHandled(Object reply);
}
