/*
 * Immutable value pairing a ScopeKey with a flag; two keys are equal only when both the scope and
 * the flag match.
 */
package unnamed;

public final class ScopedKey {

    public final ScopeKey scope;

    public final boolean enabled;

    public ScopedKey(final ScopeKey scope, final boolean enabled) {
        this.scope = scope;
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(final Object other) {
        if (other instanceof ScopedKey) {
            ScopedKey that = (ScopedKey) other;
            return that.scope.equals(this.scope) && that.enabled == this.enabled;
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so the two flags of one scope
        // always hash differently.
        return ((this.scope.hashCode() ^ 1_000_003) * 1_000_003) ^ ((Boolean) this.enabled).hashCode();
    }

}
