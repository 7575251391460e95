package unnamed;

/** Name some callers use for Equality (null-safe areEqual / equal). */
public final class Preconditions extends Equality {

    private Preconditions() {
    }
}
