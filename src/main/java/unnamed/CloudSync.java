package unnamed;

import android.app.job.JobScheduler;
import android.content.Context;

/**
 * Background cloud work that needs a signed-in session: the team calendar invitation job.
 */
public final class CloudSync {
    private CloudSync() {
    }

    /** On sign-out: cancels the invitation job (278302) and clears its notification and last entry. */
    public static void cancelPending(Context context) {
        context.getSystemService(JobScheduler.class).cancel(278302);
        AppHelpers.clearInboxNotification(context);
    }
}
