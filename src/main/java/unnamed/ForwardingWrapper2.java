package unnamed;

/**
 * Declares no members beyond the constructor, so behaviour comes from ForwardingBase.
 */
public final class ForwardingWrapper2 extends ForwardingBase {
    public ForwardingWrapper2(ForwardingTarget forwardingTarget) {
        super(forwardingTarget);
    }
}
