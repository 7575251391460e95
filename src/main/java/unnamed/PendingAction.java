package unnamed;

import com.belnolia.belnolia_crm.MainActivity;

/**
 * ActivityTask under the name its callers use, with the same kinds (0 audio scope check,
 * 2 shared recording scope check, 3 saving a picked folder, 4 recording scope check,
 * 5 customer handoff summary, 6 permission status reply, 7 caller ID role request).
 */
public final class PendingAction implements Task {
    public final ActivityTask task;

    public PendingAction(int kind, Object first, Object second, Object third) {
        this.task = new ActivityTask(kind, first, second, third);
    }

    /** Kind 6: answers {granted} for the permission. */
    public PendingAction(MethodResult result, MainActivity activity, String permission) {
        this.task = new ActivityTask(6, result, permission, activity);
    }

    @Override
    public final Object call() {
        return this.task.call();
    }
}
