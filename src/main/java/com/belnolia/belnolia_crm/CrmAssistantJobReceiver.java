/*
 * Routes assistant job broadcasts. The stop action interrupts the running jobs with reason
 * "userStopped"; any other action goes to a background task on the runtime's executor.
 */
package com.belnolia.belnolia_crm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AssistantJobTask;
import unnamed.AssistantRuntime;
import unnamed.DeferredTask;
import unnamed.Equality;

public final class CrmAssistantJobReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if (Equality.areEqual(action, "com.belnolia.belnolia_crm.ASSISTANT_STOP")) {
			final PendingResult pendingResult = goAsync();
			AssistantRuntime.INSTANCE.interruptJobs(context, "userStopped", new DeferredTask(1, pendingResult));
			return;
		}
		// goAsync keeps the broadcast alive after onReceive returns, and the task gets the pending
		// result so it can finish it once its work is done.
		final PendingResult pendingResult = goAsync();
		AssistantRuntime.executor.execute(new AssistantJobTask(intent, context, pendingResult));
	}
}
