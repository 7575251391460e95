/*
 * Foreground service that keeps the process alive while AssistantRuntime has pending jobs.
 * onCreate enters the foreground and holds a partial wake lock for up to ten minutes. It registers
 * itself in the runtime's weak reference, starts the job runnable and posts a timeout of the same
 * length. Each refresh stops the service once the pending list is empty. onDestroy releases the
 * lock, interrupts any leftover jobs unless a stop was already intended, and clears the runtime's
 * reference.
 */
package com.belnolia.belnolia_crm;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import java.lang.ref.WeakReference;

import unnamed.AssistantRuntime;
import unnamed.Debouncer;
import unnamed.ForegroundCompat;
import unnamed.JobRunnable;

public final class CrmAssistantService extends Service {
	public final Handler handler = new Handler(Looper.getMainLooper());
	public PowerManager.WakeLock wakeLock;
	public final Debouncer timeoutRunnable = new Debouncer(4, this);
	/**
	 * Set on every path where the service stops itself, so onDestroy skips its own
	 * "serviceStopped" interrupt.
	 */
	public boolean stopping;

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			if (Build.VERSION.SDK_INT >= 29) {
				ForegroundCompat.startAssistantForeground(this, AssistantRuntime.INSTANCE.buildNotification(this));
			} else {
				startForeground(7481, AssistantRuntime.INSTANCE.buildNotification(this));
			}
			final PowerManager powerManager = getSystemService(PowerManager.class);
			// Level 1 is PARTIAL_WAKE_LOCK. It is not reference counted, so the single release in
			// onDestroy frees it.
			final PowerManager.WakeLock newWakeLock = powerManager.newWakeLock(1, "CirclesAI:assistantWork");
			newWakeLock.setReferenceCounted(false);
			// 600000 ms is ten minutes, the same span as the delay of timeoutRunnable below.
			newWakeLock.acquire(600000L);
			wakeLock = newWakeLock;
			AssistantRuntime.INSTANCE.serviceRef = new WeakReference<>(this);
			AssistantRuntime.INSTANCE.ensureEngine(this);
			AssistantRuntime.executor.execute(new JobRunnable(this, 0));
			handler.postDelayed(timeoutRunnable, 600000L);
		} catch (final Exception ex) {
			// A failure anywhere in startup leaves no job runner. The pending jobs are interrupted
			// with "serviceStartFailed", and the service ends.
			stopping = true;
			AssistantRuntime.INSTANCE.interruptJobs(this, "serviceStartFailed", null);
			stopSelf();
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int n, final int n2) {
		refreshNotification();
		// START_NOT_STICKY: the system does not recreate this service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(timeoutRunnable);
		final PowerManager.WakeLock wakeLock = this.wakeLock;
		if (wakeLock != null && wakeLock.isHeld()) {
			final PowerManager.WakeLock wakeLock2 = this.wakeLock;
			if (wakeLock2 != null) {
				wakeLock2.release();
			}
		}
		this.wakeLock = null;
		if (stopping == false && AssistantRuntime.INSTANCE.pendingJobs.isEmpty() == false) {
			AssistantRuntime.INSTANCE.interruptJobs(this, "serviceStopped", null);
		}
		// The reference is cleared only while it still points to this instance, so a newer
		// instance stays registered.
		if (AssistantRuntime.INSTANCE.serviceRef.get() == this) {
			AssistantRuntime.INSTANCE.serviceRef.clear();
		}
		AssistantRuntime.INSTANCE.postPendingWork();
		super.onDestroy();
	}

	@Override
	public void onTimeout(final int n, final int n2) {
		// The system calls this when the foreground service type's time limit runs out; jobs are
		// interrupted before the service stops.
		stopping = true;
		AssistantRuntime.INSTANCE.interruptJobs(this, "androidTimeLimit", null);
		stopSelf();
	}

	/** Same as refreshNotification. */
	public void refresh() {
		refreshNotification();
	}

	public void refreshNotification() {
		if (AssistantRuntime.INSTANCE.pendingJobs.isEmpty()) {
			stopping = true;
			// 1 is STOP_FOREGROUND_REMOVE, which removes the notification together with the
			// foreground state.
			stopForeground(1);
			stopSelf();
		} else {
			getSystemService(NotificationManager.class).notify(7481, AssistantRuntime.INSTANCE.buildNotification(this));
		}
	}

}
