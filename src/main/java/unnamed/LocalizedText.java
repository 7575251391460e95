package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Localization of the literal texts that notifications and native screens show. The chosen
 * notification language is kept on the device; without a choice the device language is used.
 * A text is replaced only when a translation for that language is registered in translations,
 * otherwise it passes through unchanged. The French and Arabic texts ship in translations.json beside
 * this class and are loaded once.
 * The class also holds small helpers that share its name: singletonSet/normalize (a one-element
 * set), getOrDefault (a preference value) and checkElementIndex.
 */
public final class LocalizedText {
    /** Language code, then English text, to translated text. */
    public static final Map<String, Map<String, String>> translations = new HashMap<>();

    static {
        try (InputStream in = LocalizedText.class.getResourceAsStream("translations.json")) {
            JSONObject languages = new JSONObject(new String(kotlin.io.ByteStreamsKt.readBytes(in), StandardCharsets.UTF_8));
            for (Iterator<String> codes = languages.keys(); codes.hasNext(); ) {
                String code = codes.next();
                JSONObject texts = languages.getJSONObject(code);
                Map<String, String> table = new HashMap<>();
                for (Iterator<String> keys = texts.keys(); keys.hasNext(); ) {
                    String text = keys.next();
                    table.put(text, texts.getString(text));
                }
                translations.put(code, table);
            }
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private LocalizedText() {
    }

    /**
     * Keeps the notification language; null or blank forgets the choice, so the device language
     * is used again.
     */
    public static void setLanguage(Context context, String language) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (language == null || language.trim().isEmpty()) {
            editor.remove("language");
        } else {
            editor.putString("language", language.trim());
        }
        editor.apply();
    }

    /** The chosen notification language, or the device language when none was chosen. */
    public static String language(Context context) {
        String chosen = preferences(context).getString("language", null);
        return chosen != null ? chosen : Locale.getDefault().getLanguage();
    }

    /**
     * The text in the notification language. A text without a translation is returned unchanged.
     * A tag such as "pt-BR" falls back to the translations of "pt".
     */
    public static String translate(Context context, String text) {
        String language = language(context);
        Map<String, String> table = translations.get(language);
        if (table == null && language.contains("-")) {
            table = translations.get(language.substring(0, language.indexOf('-')));
        }
        String translated = table != null ? table.get(text) : null;
        return translated != null ? translated : text;
    }

    public static String localize(Context context, String text) {
        return translate(context, text);
    }

    public static String t(Context context, String text) {
        return translate(context, text);
    }

    /** A read-only set holding just value (Kotlin setOf). */
    public static Set singletonSet(Object value) {
        return kotlin.collections.SetsKt.setOf(value);
    }

    public static Set normalize(Object value) {
        return singletonSet(value);
    }

    /** The stored value of key, or fallback when the key has none. */
    public static Object getOrDefault(MutablePreferences preferences, PreferenceKey key, Object fallback) {
        Object value = preferences.toMap().get(key);
        return value != null ? value : fallback;
    }

    /** Throws IndexOutOfBoundsException unless 0 <= index < size. */
    public static void checkElementIndex(int index, int size) {
        com.google.common.base.Preconditions.checkElementIndex(index, size);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("notification-language", Context.MODE_PRIVATE);
    }
}
