package com.belnolia.belnolia_crm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AppHelpers;
import unnamed.Equality;
import unnamed.FollowUpReminders;
import unnamed.Identity;
import unnamed.LocalDataStore;
import unnamed.LocalizedText;
import unnamed.Scope2;

/**
 * Periodic job 278302 (every 15 minutes, network required, scheduled by BridgeDispatcher while a
 * cloud session exists and notifications are on). It asks the team's cloud workspace for calendar
 * invitations still waiting for this user and keeps notification 278302 in step with them: a new
 * set of pending invitations posts it, none left clears it. The prefs "team_calendar_inbox" hold
 * the workspace the inbox belongs to and, under "last", the invitation ids already notified.
 */
public final class TeamCalendarInvitationJob extends JobService {
    public static final int JOB_ID = 278302;
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public volatile boolean stopped;

    @Override
    public boolean onStartJob(JobParameters params) {
        stopped = false;
        executor.execute(() -> {
            try {
                poll();
            } catch (Exception ignored) {
                // An unreachable service or a changed session is retried at the next period.
            }
            jobFinished(params, false);
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        stopped = true;
        return true;
    }

    /** One check of the invitation inbox for the signed-in team workspace. */
    public void poll() throws Exception {
        Identity identity = AppHelpers.loadCloudSession(this);
        if (identity == null || !AppHelpers.isNotificationsEnabled(this)) {
            AppHelpers.clearInboxNotification(this);
            return;
        }
        SharedPreferences inbox = getSharedPreferences("team_calendar_inbox", 0);
        if (!Equality.areEqual(inbox.getString("workspace", null), identity.workspace)) {
            AppHelpers.clearInboxNotification(this);
            inbox.edit().putString("workspace", identity.workspace).apply();
        }
        String stored = LocalDataStore.instance.readEncrypted(this, "crm.bin");
        JSONObject settings = new JSONObject(stored == null ? "{}" : stored).optJSONObject("settings");
        JSONObject cloudWorkspace = settings != null ? settings.optJSONObject("cloudWorkspace") : null;
        if (cloudWorkspace == null) {
            return;
        }
        Scope2 scope = new Scope2(identity.user, identity.team, identity.workspace, identity.token, cloudWorkspace.optString("accessEpoch"), cloudWorkspace.optString("role"), cloudWorkspace.optString("scope"), null, 0);
        JSONObject payload = (JSONObject) new ApiClient(4, scope).get("teams/" + Uri.encode(identity.team) + "/calendar/invitations");
        // Nothing is shown when the job was stopped or the account or workspace changed while the
        // request ran.
        if (payload == null || stopped || !identity.equals(AppHelpers.loadCloudSession(this))) {
            return;
        }
        JSONArray invitations = payload.optJSONArray("invitations");
        ArrayList<String> pendingIds = new ArrayList<>();
        for (int i = 0; invitations != null && i < invitations.length(); i++) {
            JSONObject invitation = invitations.optJSONObject(i);
            if (invitation != null && !invitation.optString("id").isEmpty() && "pending".equals(invitation.optString("status", "pending"))) {
                pendingIds.add(invitation.optString("id"));
            }
        }
        if (pendingIds.isEmpty()) {
            AppHelpers.clearInboxNotification(this);
            return;
        }
        Collections.sort(pendingIds);
        String signature = String.join(",", pendingIds);
        // The same set of invitations is notified once; a new or answered one changes the set.
        if (signature.equals(inbox.getString("last", null))) {
            return;
        }
        FollowUpReminders.createNotificationChannels(this);
        Intent open = new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("teamCalendarInbox", "1")
                .putExtra("workspaceId", identity.workspace);
        PendingIntent contentIntent = PendingIntent.getActivity(this, JOB_ID, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Only the count is shown, so no meeting details reach the lock screen.
        String text = pendingIds.size() == 1
                ? LocalizedText.localize(this, "A team calendar invitation is waiting for your reply.")
                : LocalizedText.localize(this, "{count} team calendar invitations are waiting for your reply.").replace("{count}", String.valueOf(pendingIds.size()));
        Notification notification = new Notification.Builder(this, "belnolia_followups_v1")
                .setSmallIcon(R.drawable.ic_crm_notification)
                .setContentTitle(LocalizedText.localize(this, "Team calendar invitations"))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setColor(Color.rgb(8, 127, 140))
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .build();
        getSystemService(NotificationManager.class).notify(JOB_ID, notification);
        inbox.edit().putString("last", signature).apply();
    }
}
