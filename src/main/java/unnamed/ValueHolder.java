/*
 * Immutable holder for one WrappedValue; a null value fails construction.
 */
package unnamed;

import java.util.Objects;

public final class ValueHolder {
    public final WrappedValue value;

    public ValueHolder(WrappedValue value) {
        super();
        Objects.requireNonNull(value);
        this.value = value;
    }
}
