package unnamed;

/** Name some callers use for Equality (null-safe areEqual / equal). */
public final class ObjectChecks extends Equality {

    private ObjectChecks() {
    }
}
