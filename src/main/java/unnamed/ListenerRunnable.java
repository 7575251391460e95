package unnamed;

/**
 * Runs task and reports its outcome to listener. Mode 2 is a one-shot run: success sets null,
 * a failure sets the exception. Modes 0 and 1 are one run of a periodic task: only a failure is
 * reported, and the exception is rethrown so the periodic schedule stops.
 */
public final class ListenerRunnable implements Runnable {
    public final Runnable task;
    public final TaskListener listener;
    public final int mode;

    public ListenerRunnable(Runnable task, TaskListener listener, int mode) {
        this.task = task;
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 2:
                try {
                    this.task.run();
                    this.listener.set(null);
                } catch (RuntimeException e) {
                    this.listener.setException(e);
                }
                return;
            default:
                try {
                    this.task.run();
                } catch (RuntimeException e) {
                    this.listener.setException(e);
                    throw e;
                }
        }
    }
}
