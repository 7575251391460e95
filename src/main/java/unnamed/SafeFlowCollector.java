package unnamed;

import java.io.Serializable;

/**
 * The collector a flow builder emits into (SafeCollector). Before each value reaches collector it
 * checks that the emitting coroutine is still active and that its context is the collecting one:
 * the same elements (TwoArgDispatchFunction kind 1 counts them), with the emitting job the collecting
 * job or a scope coroutine below it. A value emitted after a downstream failure is refused.
 */
public final class SafeFlowCollector implements FlowCollector, Serializable {
    public final FlowCollector collector;
    public final JobOwner collectContext;
    public final int collectContextSize;
    public JobOwner lastEmissionContext;

    public SafeFlowCollector(FlowCollector collector, JobOwner collectContext) {
        this.collector = collector;
        this.collectContext = collectContext;
        this.collectContextSize = (Integer) collectContext.fold(0, new BinaryFunction() {
            @Override
            public Object invoke(Object count, Object element) {
                return (Integer) count + 1;
            }
        });
    }

    @Override
    public final Object emit(Object value, Holder continuation) {
        JobOwner context = continuation.getContext();
        CoroutineJob job = context.get(JobKeys.JOB);
        if (job != null && !job.isActive()) {
            throw job.getCancellationCause();
        }
        JobOwner previous = this.lastEmissionContext;
        if (previous != context) {
            if (previous instanceof ExceptionalContext) {
                throw new IllegalStateException("Flow exception transparency is violated:\n    Previous 'emit' call has thrown exception "
                        + ((ExceptionalContext) previous).exception + ", but then emission attempt of value '" + value
                        + "' has been detected.\n    Emissions from 'catch' blocks are prohibited in order to avoid unspecified behaviour, 'Flow.catch' operator can be used instead.\n    For a more detailed explanation, please refer to Flow documentation.");
            }
            final TwoArgDispatchFunction counter = new TwoArgDispatchFunction(1, this);
            int count = (Integer) context.fold(0, new BinaryFunction() {
                @Override
                public Object invoke(Object acc, Object element) {
                    return counter.invoke(acc, element);
                }
            });
            if (count != this.collectContextSize) {
                throw new IllegalStateException("Flow invariant is violated:\n\t\tFlow was collected in " + this.collectContext
                        + ",\n\t\tbut emission happened in " + context + ".\n\t\tPlease refer to 'flow' documentation or use 'flowOn' instead");
            }
            this.lastEmissionContext = context;
        }
        try {
            return this.collector.emit(value, continuation);
        } catch (Throwable thrown) {
            this.lastEmissionContext = new ExceptionalContext(context, thrown);
            throw thrown;
        }
    }
}
