package unnamed;

import android.content.Context;

/**
 * The notification language choice of setNotificationLanguage; LocalizedText keeps it and uses it
 * for every notification text.
 */
public final class NotificationLanguage {
    private NotificationLanguage() {
    }

    public static void setLanguage(Context context, String language) {
        LocalizedText.setLanguage(context, language);
    }
}
