/*
 * Checks that storing a signed-in cloud session and then team settings leaves job 278302 pending
 * for TeamCalendarInvitationJob, and that one run of that job posts a single invitation
 * notification whose tap opens the team calendar inbox. runDueJob rebuilds and starts the service
 * directly and waits for it to call jobFinished. The second run after the notification is cleared
 * checks that the same invitation is not posted again.
 */
package com.belnolia.belnolia_crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.ServerStandIns;

/** Job 278302: the team calendar invitation check that writeState schedules for a signed-in team. */
public class TeamCalendarJobTest extends ChannelHarness {
    /** User u1 of stubs/servers/cloud.json, a member of team t1. */
    static final String SESSION = "{\"accessToken\":\"cloud-u1-4f9c2a7e1b3d5860\",\"expiresAt\":" + (System.currentTimeMillis() + 7200000L)
            + ",\"user\":{\"id\":\"u1\",\"email\":\"ann.berger@example.com\"}}";
    /**
     * The team settings name team t1 and user u1, the same user as SESSION; the workspace id
     * expected in the launch action, "team_t1_u1", matches this pair.
     */
    static final String TEAM = "{\"settings\":{\"cloudWorkspace\":{\"teamId\":\"t1\",\"userId\":\"u1\",\"role\":\"member\"}}}";

    /** Runs the pending job as JobScheduler does: starts its service and waits for jobFinished. */
    void runDueJob() {
        // The job is only pending if writeState scheduled it; if it is absent, job is null and the
        // next line fails with a NullPointerException rather than an assertion message.
        JobInfo job = activity.getSystemService(JobScheduler.class).getPendingJob(278302);
        assertEquals(TeamCalendarInvitationJob.class.getName(), job.getService().getClassName());
        TeamCalendarInvitationJob service = Robolectric.buildService(TeamCalendarInvitationJob.class).create().get();
        // A true result means the job keeps working after onStartJob returns, so completion is
        // awaited through the shadow's jobFinished flag below.
        assertTrue(service.onStartJob(JobParameters.CREATOR.createFromParcel(Parcel.obtain())));
        idleUntil(() -> shadowOf(service).getIsJobFinished());
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void newInvitationIsNotifiedOnceAndOpensTheInbox() throws Exception {
        ServerStandIns.install();
        shadowOf(activity.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        call("setCloudSession", "value", SESSION);
        call("writeState", "json", TEAM);
        runDueJob();
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        Notification posted = shadowOf(notifications).getNotification(278302);
        assertEquals("New team calendar invitation", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Quarterly pipeline review", posted.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        controller.newIntent(open);
        // Delivering the notification's saved intent to the running activity is what makes
        // getLaunchAction report the inbox action for the team workspace.
        assertEquals(args("teamCalendarInbox", "1", "workspaceId", "team_t1_u1"), call("getLaunchAction"));

        // Clearing every notification first means an absent 278302 after the second run can only
        // come from the job not notifying the same invitation again, not from the old notification
        // still being listed.
        notifications.cancelAll();
        runDueJob();
        assertNull(shadowOf(notifications).getNotification(278302));
    }
}
