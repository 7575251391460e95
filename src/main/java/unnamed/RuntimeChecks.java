package unnamed;

/** The failure of a cast that cannot succeed: throws ClassCastException. */
public final class RuntimeChecks {

    public static void fail() {
        throw new ClassCastException();
    }
}
