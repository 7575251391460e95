/*
 * Key that pairs an owner, compared by identity, with a name, compared by value. hashCode combines
 * the name's hash with the owner's identity hash, so it agrees with equals.
 */
package unnamed;

public final class NamedRef {
    public final Owner owner;
    public final String name;

    public NamedRef(Owner owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof NamedRef) {
            NamedRef namedRef = (NamedRef) obj;
            // The owner is compared with ==, so two equal but distinct owner objects give unequal
            // refs.
            if (this.owner == namedRef.owner && this.name.equals(namedRef.name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.name.hashCode() + (System.identityHashCode(this.owner) * 31);
    }
}
