package unnamed;

import android.content.Context;

/** LocalizedText.translate under the name CustomerHandoffNotifier uses. */
public final class Localizer {
    private Localizer() {
    }

    public static String translate(Context context, String text) {
        return LocalizedText.translate(context, text);
    }
}
