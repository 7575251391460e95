package unnamed;

/** Kotlin toLongOrNull under its obfuscated name; calls LongParser.toLongOrNull. */
public final class LongOrNullParser {

    public static Long u(String text) {
        return LongParser.toLongOrNull(text);
    }
}
