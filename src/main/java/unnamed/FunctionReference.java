package unnamed;

/**
 * A reference to a function or method, like Foo::bar (Kotlin FunctionReferenceImpl): arity is
 * its number of arguments; flags bit 1 marks a Kotlin owner. kind is the merged-class number
 * some callers pass. Without full reflection, the reference stands for itself.
 */
public abstract class FunctionReference extends CallableReference {
    public final int arity;
    public final int flags;
    public final int kind;

    public FunctionReference(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        super(receiver, owner, name, signature, (flags & 1) == 1);
        this.arity = arity;
        this.flags = flags;
        this.kind = kind;
    }

    /** Not bound to a receiver. */
    public FunctionReference(int arity, Class owner, String name, String signature, int flags) {
        this(arity, CallableRef.NO_RECEIVER, owner, name, signature, flags, 0);
    }

    @Override
    public final KCallable createDelegate() {
        return this;
    }

    public final int getArity() {
        return arity;
    }
}
