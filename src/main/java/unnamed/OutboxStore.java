package unnamed;

/**
 * The delivery outbox under the name CloudAccountManager uses.
 */
public final class OutboxStore {
    public static final DeliveryOutbox instance = DeliveryOutbox.instance;

    private OutboxStore() {
    }
}
