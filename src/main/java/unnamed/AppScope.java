package unnamed;

/** Qualifier of the executor for short, non-blocking work (ScopeKey(AppScope.class, Executor.class)). */
public @interface AppScope {
}
