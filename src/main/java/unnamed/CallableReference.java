/*
 * Base for references to callables: it stores the receiver, owning class, name, signature and a
 * Kotlin flag, and subclasses build the underlying KCallable through createDelegate.
 */
package unnamed;

import java.io.Serializable;

public abstract class CallableReference implements KCallable, Serializable {
    public final Class ownerClass;
    public final String name;
    public final boolean isKotlin;
    /**
     * This field is transient, so it is not serialized and is null after deserialization.
     */
    public transient KCallable cachedDelegate;
    public final String signature;
    public final Object receiver;

    public CallableReference(Object receiver, Class ownerClass, String name, String signature, boolean isKotlin) {
        this.receiver = receiver;
        this.ownerClass = ownerClass;
        this.name = name;
        this.signature = signature;
        this.isKotlin = isKotlin;
    }

    /**
     * When isKotlin is set, the result is a new ClassReference on the owner class; otherwise
     * ReflectionFactory.createClass builds it.
     */
    public final KClass getAccessor() {
        if (this.isKotlin) {
            ReflectionFactory.INSTANCE.getClass();
            return new ClassReference(this.ownerClass);
        }
        return ReflectionFactory.createClass(this.ownerClass);
    }

    public abstract KCallable createDelegate();
}
