package unnamed;

import java.util.HashSet;

/**
 * Process-wide set of library versions ({@link VersionEntry}) added after start-up; readers lock
 * items while they copy it.
 */
public class TagSet {
    public final HashSet items = new HashSet();
}
