package unnamed;

import java.util.ArrayList;

/**
 * Fragment transactions waiting to run. execute runs them in order, including ones queued while it
 * runs; once the host's state is saved it refuses with the framework's message.
 */
public final class PendingTransactions {
    public final ArrayList<Runnable> pending = new ArrayList<>();
    public volatile boolean stateSaved;

    public static void execute(PendingTransactions transactions) {
        if (transactions.stateSaved) {
            throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        }
        while (true) {
            Runnable next;
            synchronized (transactions.pending) {
                if (transactions.pending.isEmpty()) {
                    return;
                }
                next = transactions.pending.remove(0);
            }
            next.run();
        }
    }
}
