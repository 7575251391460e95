package unnamed;

import android.content.Context;

/**
 * Resolves the package name a remote call is made for.
 */
public final class NameResolver {
    private NameResolver() {
    }

    /** name itself, or the calling app's own package when name is null or empty. */
    public static String resolve(Context context, String name) {
        return name == null || name.isEmpty() ? context.getPackageName() : name;
    }
}
