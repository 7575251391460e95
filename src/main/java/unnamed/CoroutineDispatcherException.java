/*
 * Checked exception whose message names the failing dispatcher and the context. getCause returns
 * the stored cause, and the context goes only into the message.
 */
package unnamed;

public final class CoroutineDispatcherException extends Exception {

    public final Throwable cause;

    @Override
    public final Throwable getCause() {
        return this.cause;
    }

    public CoroutineDispatcherException(Throwable cause, Value dispatcher, JobOwner context) {
        super("Coroutine dispatcher " + dispatcher + " threw an exception, context = " + context, cause);
        this.cause = cause;
    }

}
