package unnamed;

/** Gives the environment of the current thread, for work that runs later or elsewhere. */
public final class RequestEnvironments {

    public static RequestEnvironment current() {
        return new RequestEnvironment(TraceContext.capture());
    }
}
