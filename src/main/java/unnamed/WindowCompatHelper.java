/*
 * Static wrappers around two framework calls: one creates a WindowInsets.Builder, the other adds a
 * FontFamily as a custom fallback on a Typeface builder.
 */
package unnamed;

import android.graphics.Typeface;
import android.graphics.fonts.FontFamily;
import android.view.WindowInsets;

public abstract class WindowCompatHelper {

    public static WindowInsets.Builder createWindowInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    public static void addFontFamilyFallback(Typeface.CustomFallbackBuilder builder, FontFamily family) {
        builder.addCustomFallback(family);
    }
}
