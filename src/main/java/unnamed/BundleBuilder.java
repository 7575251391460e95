package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the parameter bundle of an event from the caller's params (left unchanged) and the
 * context's extras; a param wins over an extra with the same key.
 */
public final class BundleBuilder {
    /** Longest text value kept; longer ones are cut. */
    public static final int MAX_VALUE_LENGTH = 100;

    /**
     * allowedKeys, when not null, limits which params are kept. Keys starting with '_' belong to
     * the measurement library and are dropped unless keepReserved. A non-null origin is added as
     * "origin". name is the event the bundle is for.
     */
    public Bundle buildEventBundle(String origin, String name, Bundle params, List allowedKeys, boolean keepReserved, BundleContext context) {
        Bundle kept = params == null ? new Bundle() : new Bundle(params);
        for (String key : new ArrayList<>(kept.keySet())) {
            if ((allowedKeys != null && !allowedKeys.contains(key)) || (!keepReserved && key.startsWith("_"))) {
                kept.remove(key);
                continue;
            }
            Object value = kept.get(key);
            if (value instanceof String && ((String) value).length() > MAX_VALUE_LENGTH) {
                kept.putString(key, ((String) value).substring(0, MAX_VALUE_LENGTH));
            }
        }
        Bundle bundle;
        synchronized (context) {
            bundle = new Bundle(context.extras);
        }
        bundle.putAll(kept);
        if (origin != null) {
            bundle.putString("origin", origin);
        }
        return bundle;
    }
}
