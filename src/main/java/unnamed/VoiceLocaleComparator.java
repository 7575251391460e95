package unnamed;

import android.speech.tts.Voice;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders offline speech voices for a locale, best first: an exact locale match (language and
 * country) before other voices of the language, then higher quality, then lower latency, then by
 * name so the order is stable.
 */
public final class VoiceLocaleComparator implements Comparator {
    public final int kind;
    public final Locale locale;

    public VoiceLocaleComparator(int kind, Locale locale) {
        this.kind = kind;
        this.locale = locale;
    }

    @Override
    public final int compare(Object first, Object second) {
        Voice a = (Voice) first;
        Voice b = (Voice) second;
        int exact = Boolean.compare(b.getLocale().equals(locale), a.getLocale().equals(locale));
        if (exact != 0) {
            return exact;
        }
        int quality = Integer.compare(b.getQuality(), a.getQuality());
        if (quality != 0) {
            return quality;
        }
        int latency = Integer.compare(a.getLatency(), b.getLatency());
        if (latency != 0) {
            return latency;
        }
        return a.getName().compareTo(b.getName());
    }
}
