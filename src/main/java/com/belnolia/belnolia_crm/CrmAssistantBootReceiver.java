package com.belnolia.belnolia_crm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AssistantRuntime;
import unnamed.BootReceiverTask;

public final class CrmAssistantBootReceiver extends BroadcastReceiver {
	/**
	 * The receiver's one way of handling a broadcast, whatever its action: reschedule the due
	 * assistant jobs (BootReceiverTask kind 0).
	 */
	public static final int mode = 0;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// goAsync keeps the broadcast alive after onReceive returns; BootReceiverTask owns
		// pendingResult and has to finish it.
		final PendingResult pendingResult = goAsync();
		AssistantRuntime.executor.execute(new BootReceiverTask(context, pendingResult, 0));
	}
}
