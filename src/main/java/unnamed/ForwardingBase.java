package unnamed;

/**
 * Base of the wrappers that pass their calls on to a target (TargetForwardingWrapper).
 */
public abstract class ForwardingBase {
    public final ForwardingTarget target;

    public ForwardingBase(ForwardingTarget target) {
        this.target = target;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '(' + this.target + ')';
    }
}
