package unnamed;

/** Name some callers use for Equality (null-safe areEqual / equal). */
public final class NullSafe extends Equality {

    private NullSafe() {
    }
}
