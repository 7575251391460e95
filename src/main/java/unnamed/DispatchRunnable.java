package unnamed;

import java.util.logging.Level;

/**
 * The worker of a SequentialExecutor (kind 4): marks the executor running (state 4), then takes
 * and runs queued tasks one by one until the queue is empty, when the state returns to idle (1).
 * A task that throws is logged and the next one runs. An interrupt seen between tasks is cleared
 * for the next task and set again when the worker ends.
 */
public final class DispatchRunnable implements Runnable {
    public final SequentialExecutor owner;
    public final int kind;

    public DispatchRunnable(SequentialExecutor owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        SequentialExecutor owner = this.owner;
        boolean interrupted = false;
        boolean started = false;
        try {
            while (true) {
                Runnable task;
                synchronized (owner.queue) {
                    if (!started) {
                        // Another worker is already draining the queue.
                        if (owner.state == 4) {
                            return;
                        }
                        owner.runCount++;
                        owner.state = 4;
                        started = true;
                    }
                    task = owner.queue.poll();
                    if (task == null) {
                        owner.state = 1;
                        return;
                    }
                }
                interrupted |= Thread.interrupted();
                try {
                    task.run();
                } catch (RuntimeException e) {
                    SequentialExecutor.log.log(Level.SEVERE, "Exception while executing runnable " + task, e);
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
