package unnamed;

/** Kotlin ArrayDeque under another name; the same thing as Deque. */
public final class WorkQueue extends java.util.ArrayDeque {
}
