package com.belnolia.belnolia_crm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BootReceiverTask;

/**
 * Alarms do not survive a reboot or an app update. After either, BootReceiverTask shows the
 * reminders missed meanwhile, sets the alarms of the remaining ones again, and recovers the
 * outbox (queued scheduled sends get their alarms back).
 */
public final class ReminderBootReceiver extends BroadcastReceiver {
    /**
     * One thread for all reminder broadcasts, so reminders.bin is changed by one task at a time.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        // Both actions are protected broadcasts that only the system can send.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(action) && !Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            return;
        }
        // goAsync keeps the broadcast open; BootReceiverTask finishes it.
        PendingResult pendingResult = goAsync();
        executor.execute(new BootReceiverTask(context.getApplicationContext(), pendingResult, 1));
    }
}
