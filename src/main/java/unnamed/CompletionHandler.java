package unnamed;

/**
 * A handler a job calls once it completes (CompletionHandler), with the failure or null; a
 * one-argument function like FrameHandler.
 */
public interface CompletionHandler extends FrameHandler {
}
