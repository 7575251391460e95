package unnamed;

import java.util.Set;

/**
 * Publishes the user agent: name holds the versions registered as components, and tags the ones
 * added later; both are written as space-separated "name/version" tokens.
 */
public class UserIdentity implements PublisherComponent {
    public final String name;
    public final TagSet tags;

    public UserIdentity(String name, TagSet tags) {
        this.name = name;
        this.tags = tags;
    }

    /** "a/1 b/2" for the entries a 1 and b 2, in the set's order; "" for an empty set. */
    public static String joinAll(Set versions) {
        StringBuilder builder = new StringBuilder();
        for (Object item : versions) {
            VersionEntry entry = (VersionEntry) item;
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(entry.name).append('/').append(entry.version);
        }
        return builder.toString();
    }
}
