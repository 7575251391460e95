package unnamed;

/**
 * Runs once a requested permission is granted (kind 1 phone state, kind 2 notifications) and
 * answers the request with null.
 */
public final class GrantedResultTask implements Task {
    public final MethodResult result;
    public final int kind;

    public GrantedResultTask(MethodResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final Object run() {
        this.result.success(null);
        return Unit.INSTANCE;
    }
}
