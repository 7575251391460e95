package com.belnolia.belnolia_crm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AppHelpers;
import unnamed.Equality;
import unnamed.Identity;
import unnamed.LocalizedText;
import unnamed.ClientAccessScope;

/**
 * Periodic job 278302 (every 15 minutes, scheduled by BridgeDispatcher while a cloud session exists
 * and notifications are on). It keeps the team calendar invitation inbox in step with the account:
 * without a usable cloud session or with notifications off, notification 278302 and the notified
 * entry "last" are cleared; a different workspace than the one stored under "workspace" in the prefs
 * "team_calendar_inbox" starts a cleared inbox. Otherwise a worker thread asks the cloud API for the
 * team's calendar invitations (newest first); when the newest id differs from "last", notification
 * 278302 names it and opens MainActivity's team calendar inbox, and "last" keeps that id.
 */
public final class TeamCalendarInvitationJob extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            Identity identity = AppHelpers.loadCloudSession(this);
            if (identity == null || !AppHelpers.isNotificationsEnabled(this)) {
                AppHelpers.clearInboxNotification(this);
                return false;
            }
            SharedPreferences inbox = getSharedPreferences("team_calendar_inbox", 0);
            if (!Equality.areEqual(inbox.getString("workspace", null), identity.workspace)) {
                AppHelpers.clearInboxNotification(this);
                inbox.edit().putString("workspace", identity.workspace).apply();
            }
            new Thread(() -> check(params, identity, inbox), "team-calendar").start();
            return true;
        } catch (Exception ignored) {
            // A changed or unreadable session is checked again at the next period.
        }
        return false;
    }

    /** Tells the person of a newest invitation not told yet; a failed request waits for the next period. */
    void check(JobParameters params, Identity identity, SharedPreferences inbox) {
        try {
            JSONObject answer = (JSONObject) new ApiClient(4, new ClientAccessScope(identity.user, identity.team, identity.workspace, identity.token, "", "", "", null, 0))
                    .get("teams/" + Uri.encode(identity.team) + "/calendar/invitations");
            JSONArray invitations = answer != null ? answer.optJSONArray("invitations") : null;
            JSONObject newest = invitations != null ? invitations.optJSONObject(0) : null;
            if (newest != null && !newest.optString("id").equals(inbox.getString("last", null))) {
                NotificationManager manager = getSystemService(NotificationManager.class);
                manager.createNotificationChannel(new NotificationChannel("belnolia_team_calendar_v1", LocalizedText.translate(this, "Team calendar"), NotificationManager.IMPORTANCE_DEFAULT));
                Intent open = new Intent(this, MainActivity.class).putExtra("teamCalendarInbox", "1").putExtra("workspaceId", identity.workspace);
                manager.notify(278302, new Notification.Builder(this, "belnolia_team_calendar_v1")
                        .setSmallIcon(R.drawable.ic_crm_notification)
                        .setContentTitle(LocalizedText.translate(this, "New team calendar invitation"))
                        .setContentText(newest.optString("title")).setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(this, 278302, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build());
                inbox.edit().putString("last", newest.optString("id")).apply();
            }
        } finally {
            jobFinished(params, false);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
