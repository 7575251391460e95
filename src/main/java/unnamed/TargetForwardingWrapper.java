/*
 * Concrete ForwardingBase that wraps a ForwardingTarget and adds no behaviour of its own.
 */
package unnamed;

public final class TargetForwardingWrapper extends ForwardingBase {
    public TargetForwardingWrapper(ForwardingTarget forwardingTarget) {
        super(forwardingTarget);
    }
}
