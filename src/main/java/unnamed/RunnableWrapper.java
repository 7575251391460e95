/*
 * Wraps a runnable and delegates both run and toString to it. Every kind value behaves the same,
 * since both branches of each switch do the same thing.
 */
package unnamed;

public final class RunnableWrapper implements Runnable {
    public final Runnable delegate;
    public final int kind;

    public RunnableWrapper(Runnable runnable, int i) {
        this.kind = i;
        this.delegate = runnable;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.delegate.run();
                return;
            default:
                this.delegate.run();
                return;
        }
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 0:
                return this.delegate.toString();
            default:
                return this.delegate.toString();
        }
    }
}
