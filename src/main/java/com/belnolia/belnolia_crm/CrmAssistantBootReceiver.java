package com.belnolia.belnolia_crm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AssistantRuntime;
import unnamed.BootReceiverTask;

public final class CrmAssistantBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// goAsync keeps the broadcast alive after onReceive returns; BootReceiverTask owns
		// pendingResult and has to finish it.
		final PendingResult pendingResult = goAsync();
		AssistantRuntime.executor.execute(new BootReceiverTask(context, pendingResult, 0));
	}
}
