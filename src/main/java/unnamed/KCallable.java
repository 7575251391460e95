package unnamed;

/**
 * Something callable that a callable reference stands for (Kotlin KCallable). Callers use it only
 * as a type: no member is called through it.
 */
public interface KCallable {
}
