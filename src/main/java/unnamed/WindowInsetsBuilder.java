package unnamed;

import android.view.WindowInsets;

import java.lang.reflect.Field;

/**
 * Builds window insets below API 29: a copy of the platform's hidden consumed insets, or bare
 * insets when that field cannot be read. WindowInsetsBuilder29 and up use the public builder.
 */
public class WindowInsetsBuilder {
    public WindowInsetsHandle b() {
        try {
            Field field = WindowInsets.class.getDeclaredField("CONSUMED");
            field.setAccessible(true);
            WindowInsets consumed = (WindowInsets) field.get(null);
            if (consumed != null) {
                return WindowInsetsHandle.a(null, new WindowInsets(consumed));
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Falls back to insets without platform values below.
        }
        return new WindowInsetsHandle(new WindowInsetsCompat());
    }
}
