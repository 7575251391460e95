package unnamed;

/**
 * A caller card timer under the name JsonTextWatcher uses; it does what StoreTask of the same
 * kind does (kind 2, the debounced save after an edit, only saves the card).
 */
public final class OverlayTask implements Runnable {
    public final StoreTask task;

    public OverlayTask(OverlayState card, int kind) {
        this.task = new StoreTask(card, kind);
    }

    @Override
    public void run() {
        task.run();
    }
}
