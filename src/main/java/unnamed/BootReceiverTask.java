/*
 * Runs boot-time work for a broadcast receiver that has handed its result off for asynchronous
 * completion. Kind 0 reschedules due assistant jobs. Any other kind shows missed follow-up
 * reminders and then recovers interrupted outbox sends. Exceptions from the work are swallowed,
 * and the pending broadcast is finished in every case.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.belnolia.belnolia_crm.CrmAssistantBootReceiver;
import com.belnolia.belnolia_crm.ReminderBootReceiver;

import java.util.concurrent.ExecutorService;

public final class BootReceiverTask implements Runnable {

    /**
     * Chooses the branch in run: 0 for job rescheduling, any other value for reminder and outbox
     * recovery.
     */
    public final int kind;
    public final Context context;
    public final BroadcastReceiver.PendingResult pendingResult;

    public BootReceiverTask(Context context, BroadcastReceiver.PendingResult pendingResult, int kind) {
        this.kind = kind;
        this.context = context;
        this.pendingResult = pendingResult;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        BroadcastReceiver.PendingResult pendingResult = this.pendingResult;
        Context context = this.context;
        switch (kind) {
            case 0 -> {
                int mode = CrmAssistantBootReceiver.mode;
                try {
                    AssistantJobs.instance.rescheduleDueJobs(context);
                } catch (Exception ignored) {
                } finally {
                    // Kept in finally so the broadcast is completed even when rescheduling throws.
                    pendingResult.finish();
                }
            }
            default -> {
                ExecutorService executorService = ReminderBootReceiver.executor;
                try {
                    // Reminders come first; if showing them throws, outbox recovery is skipped for
                    // this run.
                    FollowUpReminders.KIND_8.showMissedReminders(context);
                    DeliveryOutbox.instance.recoverInterruptedSends(context);
                } catch (Exception ignored) {
                } finally {
                    pendingResult.finish();
                }
            }
        }
    }
}
