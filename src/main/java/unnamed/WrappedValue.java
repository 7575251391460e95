package unnamed;

/** The type of the value ValueHolder keeps; callers use no member of it. */
public interface WrappedValue {
}
