/*
 * A value key pairing a library name with its version; equality and hashing both use the two
 * strings, so a set keeps one entry per pair.
 */
package unnamed;

/** One library name and its version, shown as "name/version" in the user agent. */
public final class VersionEntry implements ProviderKey {
    public final String name;
    public final String version;

    public VersionEntry(String name, String version) {
        this.name = name;
        this.version = version;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof VersionEntry)) {
            return false;
        }
        VersionEntry entry = (VersionEntry) other;
        return this.name.equals(entry.name) && this.version.equals(entry.version);
    }

    @Override
    public int hashCode() {
        // Null fields throw NullPointerException here and in equals.
        return this.name.hashCode() * 31 + this.version.hashCode();
    }
}
