package unnamed;

/** Kotlin Unit under another name; the same thing as Unit, with INSTANCE typed as UnitResult. */
public final class UnitResult extends Unit {
    public static final UnitResult INSTANCE = new UnitResult();

    private UnitResult() {
    }
}
