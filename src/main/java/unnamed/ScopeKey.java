package unnamed;

/**
 * Key of a component and of a dependency: the type asked for plus the qualifier annotation it is
 * registered under. Keys made by {@link #of(Class)} carry {@link Unqualified}. Two keys are equal
 * when both classes match.
 */
public class ScopeKey {
    /** Qualifier of every key made without one. */
    public @interface Unqualified {
    }

    public final Class qualifier;
    public final Class type;

    public ScopeKey(Class qualifier, Class type) {
        this.qualifier = qualifier;
        this.type = type;
    }

    public static ScopeKey of(Class type) {
        return new ScopeKey(Unqualified.class, type);
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof ScopeKey)) {
            return false;
        }
        ScopeKey key = (ScopeKey) other;
        return this.type.equals(key.type) && this.qualifier.equals(key.qualifier);
    }

    @Override
    public final int hashCode() {
        return this.type.hashCode() * 31 + this.qualifier.hashCode();
    }

    /** The type name alone when unqualified, otherwise "@Qualifier type". */
    @Override
    public final String toString() {
        if (this.qualifier == Unqualified.class) {
            return this.type.getName();
        }
        return "@" + this.qualifier.getName() + " " + this.type.getName();
    }
}
