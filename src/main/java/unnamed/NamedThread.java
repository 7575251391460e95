package unnamed;

/**
 * Thread that only waits, so its context class loader stays reachable by name in its group; it
 * ends when interrupted.
 */
public final class NamedThread extends Thread {
    public NamedThread(ThreadGroup group, String name) {
        super(group, name);
    }

    @Override
    public final void run() {
        synchronized (this) {
            while (true) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
