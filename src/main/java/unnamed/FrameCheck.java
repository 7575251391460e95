package unnamed;

/**
 * Kotlin Function0 that ContentExtractor.storeFrameJpeg runs before and after writing a frame; it
 * throws when the frame must not be kept.
 */
public interface FrameCheck extends CancelCheck {

    default void verify() {
        invoke();
    }
}
