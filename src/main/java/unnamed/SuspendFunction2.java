package unnamed;

/** Kotlin Function2 (a two-argument suspend lambda) under another name; the same thing as Function2. */
public interface SuspendFunction2 extends Function2 {
}
