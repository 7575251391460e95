/*
 * Screens incoming calls without blocking or silencing them. For a tel handle, the number and call
 * time go to a background task on CallerCardHelper's executor. A handle without a telephone number
 * only records a status message and its time in CallerCardHelper's static fields.
 */
package com.belnolia.belnolia_crm;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.CallScreeningService;

import unnamed.CallerCardHelper;
import unnamed.CleanupRunnable;
import unnamed.Equality;
import unnamed.ForegroundCompat;
import unnamed.IncomingCallTask;

public final class CrmCallScreeningService extends CallScreeningService {
	@Override
	public void onScreenCall(final Call.Details details) {
		// Direction 0 is DIRECTION_INCOMING, so outgoing and unknown calls get no response at all.
		if (Build.VERSION.SDK_INT >= 29 && details.getCallDirection() != 0) {
			return;
		}
		// Every flag is false, so the call rings, is logged and shows its notification as usual.
		final CallResponse.Builder skipNotification = new CallResponse.Builder().setDisallowCall(false)
				.setRejectCall(false).setSkipCallLog(false).setSkipNotification(false);
		if (Build.VERSION.SDK_INT >= 29) {
			ForegroundCompat.configureSilence(skipNotification);
		}
		respondToCall(details, skipNotification.build());
		new Handler(Looper.getMainLooper()).post(new CleanupRunnable(1));
		final Uri handle = details.getHandle();
		final String scheme = (handle != null) ? handle.getScheme() : null;
		if (Equality.areEqual(scheme, "tel") == false) {
			CallerCardHelper.lastStatusMessage = "Incoming phone call did not expose a telephone number. Private numbers cannot be matched to a client.";
			CallerCardHelper.lastBlockedTime = System.currentTimeMillis();
			return;
		}
		final Uri handle2 = details.getHandle();
		if (handle2 != null) {
			final String schemeSpecificPart = handle2.getSchemeSpecificPart();
			if (schemeSpecificPart != null) {
				long currentTimeMillis;
				// A creation time of 0 or less counts as missing and is replaced by the current
				// time, as is the time of any call before API 29.
				if (Build.VERSION.SDK_INT >= 29 && details.getCreationTimeMillis() > 0L) {
					currentTimeMillis = details.getCreationTimeMillis();
				} else {
					currentTimeMillis = System.currentTimeMillis();
				}
				final Context applicationContext = getApplicationContext();
				CallerCardHelper.executor.execute(new IncomingCallTask(applicationContext.getApplicationContext(),
						currentTimeMillis, schemeSpecificPart));
			}
		}
	}
}
