package unnamed;

/** Supplies a value on each get() (Guava Supplier). */
public interface Supplier extends com.google.common.base.Supplier {
}
