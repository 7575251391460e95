package unnamed;

/**
 * ResultTask's activity-result answers under the name ActivityTask uses (kind 1: the caller ID
 * role request).
 */
public final class PendingCallback implements Function2 {
    public final ResultTask task;

    public PendingCallback(MethodResult result, int kind) {
        this.task = new ResultTask(result, kind);
    }

    @Override
    public final Object invoke(Object first, Object second) {
        return this.task.invoke(first, second);
    }
}
