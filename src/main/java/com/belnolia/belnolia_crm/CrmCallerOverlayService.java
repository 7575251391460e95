/*
 * Foreground service that runs while a caller card is open. Its low-importance notification has a
 * "Close card" action that sends "close" back to this service. Each start command closes the card
 * when asked, then stops the service if the controller holds no active card container. A
 * screen-off receiver is registered for the service's lifetime and unregistered in onDestroy.
 */
package com.belnolia.belnolia_crm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import unnamed.CallerCardController;
import unnamed.Equality;
import unnamed.ForegroundCompat;
import unnamed.LocalizedText;
import unnamed.OverlayState;
import unnamed.ScreenStateReceiver;

public final class CrmCallerOverlayService extends Service {
	public final ScreenStateReceiver screenOffReceiver = new ScreenStateReceiver(1);
	public boolean receiverRegistered;

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		final NotificationManager notificationManager = getSystemService(NotificationManager.class);
		// Importance 2 is IMPORTANCE_LOW, so the notification makes no sound. Lock screen
		// visibility 0 is VISIBILITY_PRIVATE.
		final NotificationChannel notificationChannel = new NotificationChannel("circle_caller_overlay", LocalizedText.translate(this, "Caller card"), 2);
		notificationChannel.setDescription(LocalizedText.translate(this, "A caller card you can keep open while adding notes"));
		notificationChannel.setShowBadge(false);
		notificationChannel.setLockscreenVisibility(0);
		notificationManager.createNotificationChannel(notificationChannel);
		// 201326592 is FLAG_IMMUTABLE plus FLAG_UPDATE_CURRENT. Request code 7412 is the same
		// number used as the notification id.
		final PendingIntent service = PendingIntent.getService(this, 7412, new Intent(this, CrmCallerOverlayService.class).setAction("close"), 201326592);
		final Notification build = new Notification.Builder(this, "circle_caller_overlay")
				.setSmallIcon(R.drawable.ic_crm_notification)
				.setContentTitle(LocalizedText.translate(this, "Circles AI caller card"))
				.setContentText(LocalizedText.translate(this, "A caller card is open. No audio is being recorded."))
				.setOngoing(true).setVisibility(0)
				.addAction(new Notification.Action.Builder(null, LocalizedText.translate(this, "Close card"), service).build())
				.build();
		if (Build.VERSION.SDK_INT >= 34) {
			ForegroundCompat.startOverlayForeground(this, build);
		} else {
			startForeground(7412, build);
		}
		final ScreenStateReceiver screenOffReceiver = this.screenOffReceiver;
		if (Build.VERSION.SDK_INT >= 33) {
			// Flag 4 is RECEIVER_NOT_EXPORTED, so other apps cannot send this receiver broadcasts.
			registerReceiver(screenOffReceiver,
					new IntentFilter("android.intent.action.SCREEN_OFF"), 4);
		} else {
			registerReceiver(screenOffReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
		}
		receiverRegistered = true;
	}

	@Override
	public int onStartCommand(final Intent intent, final int n, final int n2) {
		if (Equality.areEqual((intent != null) ? intent.getAction() : null, "close")) {
			CallerCardController.closeCard();
		}
		final OverlayState activeCard = CallerCardController.activeCard;
		final boolean b = ((activeCard != null) ? activeCard.container : null) != null;
		if (!b) {
			// Stopping with the start id has no effect if a newer start command has arrived since.
			stopSelf(n2);
		}
		// 2 is START_NOT_STICKY.
		return 2;
	}

	@Override
	public void onDestroy() {
		if (receiverRegistered) {
			unregisterReceiver(screenOffReceiver);
		}
		super.onDestroy();
	}

}
