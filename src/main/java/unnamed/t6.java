package unnamed;

/**
 * The suspend-body continuation under its obfuscated name; the same thing as BaseContinuation.
 */
public abstract class t6 extends BaseContinuation {
    public t6(Holder completion) {
        super(completion);
    }
}
