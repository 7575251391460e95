/*
 * Forwards a completed result to a waiting continuation. onNext resumes it cancellably through its
 * intercepted form, while onError resumes it directly, and the continuation is also exposed as the
 * caller frame. Both paths unwrap the value first.
 */
package unnamed;

public class ForwardingObserver extends BaseJob implements CallFrame {
    public final ContinuationImpl target;

    public ForwardingObserver(JobOwner jobOwner, ContinuationImpl continuationState2) {
        super(jobOwner, true);
        this.target = continuationState2;
    }

    @Override
    public final boolean isTerminal() {
        return true;
    }

    public void onStart() {
    }

    @Override
    public final CallFrame callerFrame() {
        return this.target;
    }

    @Override
    public void onNext(Object obj) {
        FileCleaner.resumeCancellable(AppHelpers.intercepted(this.target), Equality.unwrapResult(obj));
    }

    @Override
    public void onError(Object obj) {
        this.target.resume(Equality.unwrapResult(obj));
    }
}
