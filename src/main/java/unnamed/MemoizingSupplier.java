/*
 * Wraps a supplier so that its first get result is computed once and cached for all later calls.
 */
package unnamed;

import java.io.Serializable;

public final class MemoizingSupplier implements Supplier, Serializable {
    public transient Object value;
    public transient volatile boolean initialized;

    public final Supplier delegate;
    public MemoizingSupplier(Supplier delegate) {
        // getClass throws NullPointerException for a null delegate, so construction fails early
        // instead of on the first get.
        delegate.getClass();
        this.delegate = delegate;
    }

    @Override
    public final Object get() {
        if (!this.initialized) {
            synchronized (this) {
                if (!this.initialized) {
                    Object t = this.delegate.get();
                    this.value = t;
                    // initialized is volatile and written after value, so a thread that sees it
                    // true without the lock also sees the stored value; both fields are transient,
                    // so a deserialized copy calls the delegate again.
                    this.initialized = true;
                    return t;
                }
            }
        }
        return this.value;
    }

    @Override
    public final String toString() {
        Object supplier;
        if (this.initialized) {
            String str = String.valueOf(this.value);
            supplier = new StringBuilder(str.length() + 25).append("<supplier that returned ").append(str).append(">").toString();
        } else {
            supplier = this.delegate;
        }
        String valueOf = String.valueOf(supplier);
        return new StringBuilder(valueOf.length() + 19).append("Suppliers.memoize(").append(valueOf).append(")").toString();
    }
}
