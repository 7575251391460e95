/*
 * Checks that the language passed to setNotificationLanguage decides the title of the next test
 * notification. An unknown code falls back to English, and "auto" follows the process default
 * locale.
 */
package com.belnolia.belnolia_crm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import java.util.Locale;

import org.junit.Test;

/** Job 29: setNotificationLanguage sets the language of the notifications that follow. */
public class NotificationLanguageTest extends ChannelHarness {
    /**
     * Sets the language, posts the test notification and reads the title of the one posted under
     * id 100001, so each call sees only the latest setting.
     */
    private String testNotificationTitle(String language) {
        call("setNotificationLanguage", "language", language);
        call("testNotification");
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        Notification posted = shadowOf(manager).getNotification(100001);
        return posted.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void testNotificationFollowsTheChosenLanguage() {
        shadowOf(activity.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        assertEquals("Vos rappels sont prêts", testNotificationTitle("french"));
        assertEquals("تذكيراتك جاهزة", testNotificationTitle("arabic"));
        assertEquals("Your reminders are ready", testNotificationTitle("xx-unknown"));
        // The default locale is process-wide, so it is restored in finally to keep it from leaking
        // into later tests.
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.FRENCH);
        try {
            assertEquals("Vos rappels sont prêts", testNotificationTitle("auto"));
        } finally {
            Locale.setDefault(device);
        }
    }
}
