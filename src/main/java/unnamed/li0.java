package unnamed;

/** Kotlin toLongOrNull under its obfuscated name; calls LongParser.toLongOrNull. */
public final class li0 {

    public static Long u(String text) {
        return LongParser.toLongOrNull(text);
    }
}
