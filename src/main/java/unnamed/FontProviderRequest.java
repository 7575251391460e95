package unnamed;

import java.util.List;

/**
 * A font family fetched from a fonts provider: the requests in the order they are tried, the fetch
 * strategy, the timeout in milliseconds and the system font family to use meanwhile.
 */
public final class FontProviderRequest implements FontResult {
    public final List requests;
    public final int fetchStrategy;
    public final int timeoutMillis;
    public final String systemFontFamilyName;

    public FontProviderRequest(List requests, int fetchStrategy, int timeoutMillis, String systemFontFamilyName) {
        this.requests = requests;
        this.fetchStrategy = fetchStrategy;
        this.timeoutMillis = timeoutMillis;
        this.systemFontFamilyName = systemFontFamilyName;
    }
}
