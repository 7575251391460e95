/*
 * Two arrays of the same length, values and handlers, both sized by size; the job argument is
 * accepted but not stored.
 */
package unnamed;

public final class SlotArrays {
    public SlotArrays(int size, JobOwner job) {
        this.values = new Object[size];
        this.handlers = new ContextElement[size];
    }

    public final Object[] values;

    public final ContextElement[] handlers;
}
