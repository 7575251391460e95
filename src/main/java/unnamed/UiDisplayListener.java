package unnamed;

/**
 * Told when the engine starts and stops showing Flutter UI (the Flutter FlutterUiDisplayListener).
 */
public interface UiDisplayListener {
    void onUiDisplayed();

    void onUiNoLongerDisplayed();
}
