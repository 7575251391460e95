package unnamed;

import android.graphics.fonts.Font;

/**
 * Typeface helpers by API level. Before API 31 no system font can be taken as a Font, so createFont
 * gives null and the caller loads the provider's font.
 */
public class TypefaceCompatBase {
    public Font createFont(FontSource fontSource) {
        return null;
    }
}
