package unnamed;

/**
 * Receives the result of CallerCardController.saveCard after the auto-close (kind 2, the only kind
 * StoreTask passes): TRUE means the card needed no write or was written, and the card is then
 * removed. A card whose notes could not be written stays open, showing the writer's message, and
 * the auto-close timer tries again later.
 */
public final class CardCallback implements FrameHandler {
    public final int kind;
    public final OverlayState card;

    public CardCallback(int kind, OverlayState card) {
        this.kind = kind;
        this.card = card;
    }

    @Override
    public Object invoke(Object result) {
        if (Boolean.TRUE.equals(result)) {
            CallerCardController.teardown(card);
        } else {
            CallerCardController.scheduleAutoClose(card);
        }
        return Unit.INSTANCE;
    }
}
