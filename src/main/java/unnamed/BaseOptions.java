package unnamed;

/**
 * Base of a credential option; kind tells the option's variant (the subclasses pass 0).
 */
public abstract class BaseOptions {
    public final int kind;

    public BaseOptions(int kind) {
        this.kind = kind;
    }
}
