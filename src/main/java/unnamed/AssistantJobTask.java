package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles an assistant job alarm on AssistantRuntime.executor: ASSISTANT_DUE (extra jobId) runs
 * AssistantJobs.handleDueJob, and when the engine already runs the due jobs are announced to Dart
 * at once (a service that starts for them announces them itself). The broadcast is finished on
 * every path.
 */
public final class AssistantJobTask implements Runnable {
    public final Intent intent;
    public final Context context;
    public final BroadcastReceiver.PendingResult pendingResult;

    public AssistantJobTask(Intent intent, Context context, BroadcastReceiver.PendingResult pendingResult) {
        this.intent = intent;
        this.context = context;
        this.pendingResult = pendingResult;
    }

    @Override
    public final void run() {
        try {
            String jobId = intent.getStringExtra("jobId");
            if ("com.belnolia.belnolia_crm.ASSISTANT_DUE".equals(intent.getAction()) && jobId != null) {
                AssistantRuntime.initContext(context);
                AssistantJobs.instance.handleDueJob(context, jobId);
                if (AssistantRuntime.engine != null) {
                    new JobRunnable(context, 0).run();
                }
            }
        } catch (Exception ignored) {
            // A due job that cannot be handled stays in the ledger; the next boot or alarm
            // reschedule looks at it again.
        } finally {
            pendingResult.finish();
        }
    }
}
