package unnamed;

/** Kotlin Intrinsics.areEqual under its obfuscated name: null-safe equality. */
public final class NullSafeEquality {

    public static boolean a(Object first, Object second) {
        return Equality.areEqual(first, second);
    }
}
