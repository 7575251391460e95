package unnamed;

import android.view.WindowInsets;

import java.lang.reflect.Field;

/**
 * Builds window insets below API 29: a copy of the platform's hidden consumed insets, or bare
 * insets when that field cannot be read. pn0 and up use the public builder.
 */
public class on0 {
    public fo0 b() {
        try {
            Field field = WindowInsets.class.getDeclaredField("CONSUMED");
            field.setAccessible(true);
            WindowInsets consumed = (WindowInsets) field.get(null);
            if (consumed != null) {
                return fo0.a(null, new WindowInsets(consumed));
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Falls back to insets without platform values below.
        }
        return new fo0(new WindowInsetsCompat2());
    }
}
