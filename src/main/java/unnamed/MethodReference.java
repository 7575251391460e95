package unnamed;

/**
 * The bound reference pattern::matches (a FunctionReference of arity 1): invoking it tells
 * whether the whole text matches the receiver pattern. kind and variant are the merged-class
 * numbers callers pass (0).
 */
public final class MethodReference extends FunctionReference implements FrameHandler {
    public final int variant;

    public MethodReference(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind, int variant) {
        super(arity, receiver, owner, name, signature, flags, kind);
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object text) {
        return ((SerializablePattern) this.receiver).matches((CharSequence) text);
    }
}
