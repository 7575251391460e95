package unnamed;

/**
 * Key of the continuation interceptor (ContinuationInterceptor.Key): dispatchers are stored under it.
 */
public final class InterceptorKey implements ContextKey {
    public static final InterceptorKey INSTANCE = new InterceptorKey();

    private InterceptorKey() {
    }

    @Override
    public final String toString() {
        return "ContinuationInterceptor";
    }
}
