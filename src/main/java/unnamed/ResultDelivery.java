package unnamed;

/**
 * Posted to the main thread to hand value (a failure of live-call audio work) to handler.
 */
public final class ResultDelivery implements Runnable {
    public final FrameHandler handler;
    public final int kind;
    public final Object value;

    public ResultDelivery(FrameHandler handler, int kind, Object value) {
        this.handler = handler;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void run() {
        handler.invoke(value);
    }
}
