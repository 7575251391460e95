package unnamed;

/**
 * Base of a lambda object (Kotlin Lambda): arity is its number of arguments.
 */
public abstract class LambdaBase {
    public final int arity;

    public LambdaBase(int arity) {
        this.arity = arity;
    }

    public final int getArity() {
        return arity;
    }
}
