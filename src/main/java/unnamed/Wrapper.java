/*
 * Holds one TaskDelegate, given at construction, and has no behaviour of its own.
 */
package unnamed;

public final class Wrapper {
    public final TaskDelegate delegate;

    public Wrapper(TaskDelegate taskDelegate) {
        this.delegate = taskDelegate;
    }
}
