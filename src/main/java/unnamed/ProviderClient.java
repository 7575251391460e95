/*
 * A provider client holding a fallback flag and an ArgumentMap. getClient returns that map only
 * after initialized is set, and throws NullPointerException before that.
 */
package unnamed;

import android.content.Context;

public final class ProviderClient extends ProviderClientBase {
    public final boolean useFallback;
    public boolean initialized;
    public ArgumentMap client;

    public final ArgumentMap getClient(final Context context) {
        if (!initialized) {
            throw null;
        }
        return client;
    }

    public ProviderClient(ProviderConfig config,
                          boolean useFallback) {
        super(config);
        // A null config already fails inside super before this null check runs.
        config.getClass();
        this.useFallback = useFallback;
    }
}
