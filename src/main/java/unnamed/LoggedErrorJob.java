/*
 * Coroutine whose F hands any throwable, together with field g, to CoroutineExceptionHandling.h
 * and then returns true.
 */
package unnamed;

public class LoggedErrorJob extends AbstractCoroutine {
    public LoggedErrorJob(CoroutineContextBase context, boolean lifecycle) {
        super(context, lifecycle);
    }

    @Override
    public final boolean F(Throwable e) {
        CoroutineExceptionHandling.h(this.g, e);
        return true;
    }
}
