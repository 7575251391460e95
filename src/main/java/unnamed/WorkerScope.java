package unnamed;

/** Qualifier of the background executor (ScopeKey(WorkerScope.class, Executor.class)). */
public @interface WorkerScope {
}
