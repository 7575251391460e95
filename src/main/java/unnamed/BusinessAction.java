package unnamed;

/**
 * Main-thread step of a reset, run through BusinessResetter.runOnMainThread. Kind 1 with a
 * business id is NotifyTask's reset step: it cancels a pending account setup of that business and
 * dismisses its caller card. The other constructor wraps a device-wide task (CrmCallbackTask 8).
 */
public final class BusinessAction implements NoArgFunction {
    public final CancelCheck task;

    public BusinessAction(int kind, String businessId) {
        this.task = new NotifyTask(kind, businessId);
    }

    public BusinessAction(CancelCheck task) {
        this.task = task;
    }

    @Override
    public Object run() {
        return task.run();
    }
}
