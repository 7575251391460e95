package unnamed;

import java.util.Set;

/**
 * Settings of a Play services client: the scopes it asks for.
 */
public final class ClientConfig {
    public final Set scopes;

    public ClientConfig(Set scopes) {
        this.scopes = scopes;
    }
}
