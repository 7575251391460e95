package unnamed;

/**
 * A queued store update: the transform to run and ack, completed with its outcome.
 */
public final class UpdateMessage {
    public final Object transform;
    public final DeferredResult ack;

    public UpdateMessage(Object transform, DeferredResult ack) {
        this.transform = transform;
        this.ack = ack;
    }
}
