package unnamed;

/**
 * The kotlin-stdlib continuation (kotlin.coroutines.Continuation) under the name callers use.
 */
public interface Continuation extends kotlin.coroutines.Continuation {
}
