package unnamed;

import java.util.List;

/**
 * A font request to a fonts provider: its authority and package, the query, the provider's
 * certificate sets (lists of byte arrays), and an optional format and languages.
 */
public final class ProviderQuery {
    public final String providerAuthority;
    public final String providerPackage;
    public final String query;
    public final List certificates;
    public final String format;
    public final String languages;

    public ProviderQuery(String providerAuthority, String providerPackage, String query, List certificates, String format, String languages) {
        this.providerAuthority = providerAuthority;
        this.providerPackage = providerPackage;
        this.query = query;
        this.certificates = certificates;
        this.format = format;
        this.languages = languages;
    }
}
