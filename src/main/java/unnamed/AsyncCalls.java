package unnamed;

import com.google.common.util.concurrent.AsyncCallable;

/** Binds work to the current environment. */
public final class AsyncCalls {

    /** The work wrapped as a Request that runs it inside the current trace sections. */
    public static AsyncCall wrap(AsyncCallable work) {
        return RequestFactory.createRequest(work::call);
    }
}
