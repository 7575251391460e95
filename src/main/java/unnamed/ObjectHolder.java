package unnamed;

import java.io.Serializable;

/** A mutable reference that lambdas share (Kotlin Ref.ObjectRef); value starts as null. */
public class ObjectHolder implements Serializable {
    public Object value;

    @Override
    public final String toString() {
        return String.valueOf(this.value);
    }
}
