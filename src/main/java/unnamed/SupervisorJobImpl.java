package unnamed;

/**
 * A job whose children fail on their own (SupervisorJob): a failed child cancels neither this job
 * nor its other children, and keeps its exception to itself.
 */
public class SupervisorJobImpl extends JobImpl {
    @Override
    public final boolean childCancelled(Throwable cause) {
        return false;
    }
}
