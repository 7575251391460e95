package unnamed;

/**
 * Wraps a callback by kind. Kind 11 is a store's corruption handler: invoke(exception) returns the
 * data that replaces the corrupt file, as the wrapped HolderCallback gives it.
 */
public final class FunctionWrapper {
    public final int kind;
    public final Object target;

    public FunctionWrapper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final Object invoke(Object argument) {
        if (this.kind != 11) {
            throw new IllegalStateException("No function of kind " + this.kind);
        }
        return ((HolderCallback) this.target).invoke(argument);
    }
}
