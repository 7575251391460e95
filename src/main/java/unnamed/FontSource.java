package unnamed;

import android.net.Uri;

/** A font to load: its URI (a "systemfont" URI names a system family) and variation settings. */
public final class FontSource {
    public final Uri uri;
    public final String variationSettings;

    public FontSource(Uri uri, String variationSettings) {
        this.uri = uri;
        this.variationSettings = variationSettings;
    }
}
