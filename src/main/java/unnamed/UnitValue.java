package unnamed;

/** Kotlin Unit under another name; the same thing as Unit, with INSTANCE typed as UnitValue. */
public final class UnitValue extends Unit {
    public static final UnitValue INSTANCE = new UnitValue();

    private UnitValue() {
    }
}
