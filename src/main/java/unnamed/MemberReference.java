package unnamed;

/** A reference to a function with no bound receiver (Kotlin FunctionReferenceImpl); the same thing as FunctionReference. */
public abstract class MemberReference extends FunctionReference {

    public MemberReference(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
