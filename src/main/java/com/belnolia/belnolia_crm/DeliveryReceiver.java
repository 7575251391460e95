package com.belnolia.belnolia_crm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.DefaultOptions;
import unnamed.DeliveryOutbox;

/**
 * Target of the outbox alarms (action com.belnolia.belnolia_crm.DELIVER, extra id). It runs the
 * approved scheduled send of that record. executeQueuedSend re-checks the approval, claims the
 * record so an alarm and a manual send never both send it, and stores and notifies the result.
 */
public final class DeliveryReceiver extends BroadcastReceiver {
    public static final String ACTION_DELIVER = "com.belnolia.belnolia_crm.DELIVER";
    /** Scheduled sends run one at a time, off the main thread. */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_DELIVER.equals(intent.getAction())) {
            return;
        }
        String recordId = intent.getStringExtra("id");
        if (recordId == null || recordId.isEmpty()) {
            return;
        }
        Context appContext = context.getApplicationContext();
        PendingResult pendingResult = goAsync();
        executor.execute(() -> {
            try {
                DeliveryOutbox.instance.executeQueuedSend(appContext, recordId, new DefaultOptions());
            } catch (Throwable ignored) {
                // Every outcome of a claimed send is already in the outbox and its notification.
            } finally {
                pendingResult.finish();
            }
        });
    }
}
