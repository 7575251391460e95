package unnamed;

import java.util.Set;

/** The {@link UserIdentity} made from the registered library versions and the process-wide registrar. */
public final class SetProvider extends UserIdentity {
    public SetProvider(Set versions, Singleton registrar) {
        super(UserIdentity.joinAll(versions), registrar);
    }
}
