package unnamed;

/**
 * Continuation interceptor (ContinuationInterceptor), stored under InterceptorKey: it wraps a
 * continuation so that its resumptions go through the interceptor.
 */
public interface Interceptor extends ContextElement {
    Holder interceptContinuation(ContinuationImpl continuation);
}
