package com.belnolia.belnolia_crm;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.SharedPreferences;

import unnamed.AppHelpers;
import unnamed.Equality;
import unnamed.Identity;

/**
 * Periodic job 278302 (every 15 minutes, scheduled by BridgeDispatcher while a cloud session exists
 * and notifications are on). It keeps the team calendar invitation inbox in step with the account:
 * without a usable cloud session or with notifications off, notification 278302 and the notified
 * entry "last" are cleared; a different workspace than the one stored under "workspace" in the prefs
 * "team_calendar_inbox" starts a cleared inbox.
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
        } catch (Exception ignored) {
            // A changed or unreadable session is checked again at the next period.
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
