// Stand-in for Firebase Common's registrar: only the helper that makes a value safe for the user agent.
package com.google.firebase;

/** User-agent tokens are "name/version" separated by spaces, so a value may hold neither. */
public final class FirebaseCommonRegistrar {
    private FirebaseCommonRegistrar() {
    }

    /** "com.example store/1" becomes "com.example_store_1". */
    public static String a(String value) {
        return value.replace(' ', '_').replace('/', '_');
    }
}
