package unnamed;

/**
 * A suspend function of one argument: resume(runner, argument, continuation) runs it with invoke,
 * or carries it on from the state its RunnerContinuation keeps.
 */
public interface ContinuationRunner extends Function2 {
    static Object resume(ContinuationRunner runner, Object argument, Holder continuation) {
        return runner.invoke(argument, continuation);
    }
}
