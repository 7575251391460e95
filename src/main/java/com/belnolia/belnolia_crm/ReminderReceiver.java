package com.belnolia.belnolia_crm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.FollowUpReminders;

/**
 * Target of the reminder alarms (action com.belnolia.belnolia_crm.REMIND, extra id). The stored
 * reminder decides what happens: FollowUpReminders.handleReminderAlarm shows it once when it is
 * due, sets the alarm again when it came early, and ignores unknown or already fired ids.
 */
public final class ReminderReceiver extends BroadcastReceiver {
    public static final String ACTION_REMIND = "com.belnolia.belnolia_crm.REMIND";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_REMIND.equals(intent.getAction())) {
            return;
        }
        String reminderId = intent.getStringExtra("id");
        if (reminderId == null || reminderId.isEmpty()) {
            return;
        }
        Context appContext = context.getApplicationContext();
        PendingResult pendingResult = goAsync();
        // Runs on the reminder thread, after any boot recovery queued before it.
        ReminderBootReceiver.executor.execute(() -> {
            try {
                FollowUpReminders.KIND_8.handleReminderAlarm(appContext, reminderId, false);
            } catch (Exception ignored) {
                // An unreadable store leaves the reminder unfired; the next boot or save sets it again.
            } finally {
                pendingResult.finish();
            }
        });
    }
}
