package unnamed;

/**
 * RoleRequests under the name MainActivity uses.
 */
public final class RoleSupport extends RoleRequests {
    private RoleSupport() {
    }
}
