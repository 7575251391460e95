/*
 * Value object that names a dependency by a ScopeKey plus two int codes. The type code reads as 1
 * required, 0 optional and any other value set. The injection code reads as 0 direct, 1 provider
 * and 2 deferred. The Class constructor wraps the class with ScopeKey.of, and equals, hashCode and
 * toString each read the same three fields.
 */
package unnamed;

/**
 * Describes a dependency of a component: the required interface, its type and how it is injected.
 */
public final class Dependency {

    public final ScopeKey dependencyType;
    public final int type;
    public final int injection;

    /**
     * The second argument becomes the type code and the third becomes the injection code, in the
     * order the Class constructor passes them.
     */
    public Dependency(ScopeKey type, int injection, int type1) {
        this.dependencyType = type;
        this.type = injection;
        this.injection = type1;
    }

    /**
     * Goes through the Class constructor, giving type code 1 (required) and injection code 0
     * (direct).
     */
    public static Dependency required(Class<?> type) {
        return new Dependency(type, 1, 0);
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof Dependency) {
            final Dependency dependency = (Dependency) other;
            if (dependencyType.equals(dependency.dependencyType)
                && type == dependency.type
                && injection == dependency.injection
            ) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes the key hash with a fixed constant, then folds in type and injection with the
        // multiplier 1000003 and XOR, so objects that are equal under equals hash alike.
        return (((dependencyType.hashCode() ^ 0xf4243) * 1000003 ^ type) * 1000003) ^ injection;
    }

    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder("Dependency{anInterface=")
                .append(dependencyType)
                .append(", type=");
        final StringBuilder withType = builder
                .append(type == 1 ? "required" : type == 0 ? "optional" : "set")
                .append(", injection=");
        final String injectionName;
        if (injection != 0) {
            if (injection != 1) {
                if (injection != 2) {
                    // Injection codes other than 0, 1 and 2 make toString throw instead of
                    // printing.
                    throw new AssertionError(TextJoin.prefixed(injection, "Unsupported injection: "));
                }
                injectionName = "deferred";
            } else {
                injectionName = "provider";
            }
        } else {
            injectionName = "direct";
        }
        return TextJoin.append(withType, injectionName, "}");
    }

    public Dependency(Class<?> anInterface, int type, int injection) {
        this(ScopeKey.of(anInterface), type, injection);
    }
}
