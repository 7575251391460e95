/*
 * Wraps a delegate Supplier, calls it at most once and caches the result. Double-checked locking
 * on the volatile initialized flag lets later calls read value without taking the lock. After the
 * value is stored the delegate is dropped, and toString then shows the cached value instead of the
 * delegate.
 */
package unnamed;

import java.util.Objects;

public final class NonSerializableMemoizingSupplier implements Supplier {
    public volatile boolean initialized;
    public Object value;
    public volatile Supplier delegate;

    @Override
    public final Object get() {
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    Supplier supplier = delegate;
                    Objects.requireNonNull(supplier);
                    Object obj = supplier.get();
                    value = obj;
                    // value is written before the volatile flag, so any thread that sees
                    // initialized as true also sees value.
                    initialized = true;
                    // Releases the delegate; toString relies on its being null to tell that the
                    // value is cached.
                    delegate = null;
                    return obj;
                }
            }
        }
        return value;
    }

    @Override
    public final String toString() {
        Object obj = delegate;
        if (obj == null) {
            String valueOf = String.valueOf(value);
            StringBuilder sb = new StringBuilder(valueOf.length() + 25);
            sb.append("<supplier that returned ");
            sb.append(valueOf);
            sb.append(">");
            obj = sb.toString();
        }
        String valueOf2 = String.valueOf(obj);
        StringBuilder sb2 = new StringBuilder(valueOf2.length() + 19);
        sb2.append("Suppliers.memoize(");
        sb2.append(valueOf2);
        sb2.append(")");
        return sb2.toString();
    }
}
