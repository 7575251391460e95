/*
 * Resolves a font source whose URI uses the "systemfont" scheme to a platform Font, taking the URI
 * authority as the family name. Any other scheme, an unknown family, a typeface without a Font, or
 * a failed rebuild yields null.
 */
package unnamed;

import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Objects;

public final class FontApi31Compat extends TypefaceCompatBase {
    @Override
    public final Font createFont(FontSource fontSource) {
        Uri uri = fontSource.uri;
        boolean isSystemFont = Objects.equals(uri.getScheme(), "systemfont");
        String variationSettings = fontSource.variationSettings;
        String authority;
        if (isSystemFont) {
            authority = uri.getAuthority();
        } else {
            authority = null;
        }
        if (authority != null) {
            // Style 0 is Typeface.NORMAL, and the default typeface is created with the same style
            // so the equality check compares like with like.
            Typeface typeface = Typeface.create(authority, 0);
            Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, 0);
            // An unknown family name resolves to the default typeface.
            if (typeface == null || typeface.equals(defaultTypeface)) {
                typeface = null;
            }
            if (typeface != null) {
                Font font = TypefaceFonts.fontOf(typeface);
                if (font != null) {
                    // With no variation settings the system Font is returned as is; otherwise a
                    // copy built from it carries the settings, for example "'wght' 700".
                    if (TextUtils.isEmpty(variationSettings)) {
                        return font;
                    }
                    try {
                        return new Font.Builder(font).setFontVariationSettings(variationSettings).build();
                    } catch (IOException e) {
                        Log.e("TypefaceCompatApi31Impl", "Failed to clone Font instance. Fall back to provider font.");
                        return null;
                    }
                }
            }
        }
        return null;
    }
}
