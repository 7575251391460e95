/*
 * A foreground service that runs one app-update download per start command on a single background
 * thread and shows a low-importance progress notification. When the system times out the
 * foreground service, it marks the shared download state as cancelled. It then drops the open
 * connection, records the cancelled status, cleans up and stops.
 */
package com.belnolia.belnolia_crm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import unnamed.ForegroundCompat;
import unnamed.UiTask;
import unnamed.UpdateDownloadState;

public final class CrmUpdateDownloadService extends Service {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The channel is created on every start; creating a channel that already exists does not
        // duplicate it.
        var manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                "App updates",
                NotificationManager.IMPORTANCE_LOW));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundCompat.startForeground(this, buildNotification(this, 0));
        } else {
            startForeground(NOTIFICATION_ID, buildNotification(this, 0));
        }
        // The single-thread executor runs successive start requests one after another.
        executor.execute(new UiTask(startId, 1, this, manager));
        // Not sticky: if the process is killed, the download is not restarted automatically.
        return START_NOT_STICKY;
    }

    @Override
    public final void onTimeout(int startId, int reason) {
        try {
            // Abort the running download when the system ends the foreground service
            UpdateDownloadState.stopRequested = true;
            // The flag is set before taking the lock; the cancel flag, connection shutdown and
            // state write all happen under it, together.
            synchronized (UpdateDownloadState.lock) {
                UpdateDownloadState.cancelled = true;
                HttpURLConnection connection = UpdateDownloadState.connection;
                if (connection != null) {
                    connection.disconnect();
                }
                JSONObject state = UpdateDownloadState.readState(this).put("status", "cancelled");
                UpdateDownloadState.writeState(this, state);
                UpdateDownloadState.cleanUp(this);
            }
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf(startId);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void onDestroy() {
        // Shutdown lets queued work finish but refuses new tasks.
        executor.shutdown();
        super.onDestroy();
    }

    public static final Notification buildNotification(CrmUpdateDownloadService service, int progress) {
        return new Notification.Builder(service, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("Updating Nimbus Desk")
                .setContentText("Downloading and verifying the app update")
                .setProgress(100, progress, progress == 0)
                .setOngoing(true)
                .build();
    }

    // Rethrows checked exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final String CHANNEL_ID = "circles_updates";
    private static final int NOTIFICATION_ID = 8401;
}
