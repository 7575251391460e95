/*
 * Wraps a Waiter so that toString shows it as WaiterEB(...).
 */
package unnamed;

public final class WaiterEb {
    public final Waiter waiter;

    public WaiterEb(Waiter waiter) {
        this.waiter = waiter;
    }

    public String toString() {
        return "WaiterEB(" + this.waiter + ")";
    }
}
