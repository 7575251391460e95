package unnamed;

import android.content.Context;

import java.util.Locale;

/**
 * The notification language choice of setNotificationLanguage; LocalizedText keeps it and uses it
 * for every notification text.
 */
public final class NotificationLanguage {
    private NotificationLanguage() {
    }

    /**
     * As speakAssistant: english, french and arabic name their languages, auto or blank is the device
     * language, and any other value is a language tag (one without translations shows English).
     */
    public static void setLanguage(Context context, String language) {
        String code = language == null ? "" : language.trim().toLowerCase(Locale.US);
        LocalizedText.setLanguage(context, switch (code) {
            case "english" -> "en";
            case "french" -> "fr";
            case "arabic" -> "ar";
            case "auto" -> null;
            default -> code;
        });
    }
}
