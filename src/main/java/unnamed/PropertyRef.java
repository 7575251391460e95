package unnamed;

/**
 * A reference to a property (Kotlin PropertyReference), kept for delegated properties. Flag bit 1
 * marks a top-level (Kotlin file) owner. The reference is its own reflected form.
 */
public final class PropertyRef extends CallableReference implements ReflectedProperty {

    public PropertyRef(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, (flags & 1) == 1);
    }

    @Override
    public final KCallable createDelegate() {
        return this;
    }
}
