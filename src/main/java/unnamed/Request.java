package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

/**
 * Work bound to the environment it was made in: call runs permit inside that environment's trace
 * sections. kind (23 for every request RequestFactory makes) and flag are kept as given; the call
 * does not depend on them.
 */
public final class Request implements AsyncCall {
    public final RequestEnvironment environment;
    public final Permit permit;
    public final int kind;
    public final boolean flag;

    public Request(RequestEnvironment environment, Permit permit, int kind, boolean flag) {
        this.environment = environment;
        this.permit = permit;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public final ListenableFuture call() throws Exception {
        RequestEnvironment environment = this.environment;
        List opened = environment.enter();
        try {
            return this.permit.call();
        } finally {
            environment.exit(opened);
        }
    }

    @Override
    public final String toString() {
        return this.permit.toString();
    }
}
