package unnamed;

/**
 * Kotlin Function0 that FileCleaner calls for the collection of file names to keep while it
 * deletes stale files (the names saved media still use).
 */
public interface CleanupCallback extends CancelCheck {
}
