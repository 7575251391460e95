package unnamed;

/** Key type of the library-version set that the user agent is built from ({@link VersionEntry}). */
public interface ProviderKey {
}
