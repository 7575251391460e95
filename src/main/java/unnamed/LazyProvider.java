package unnamed;

/** Hands out a value when asked; may build it on the first call. */
public interface LazyProvider {
    Object get();
}
