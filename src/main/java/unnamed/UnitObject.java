package unnamed;

/** Kotlin Unit under another name; the same thing as Unit, with the singleton a typed as UnitObject. */
public final class UnitObject extends Unit {
    public static final UnitObject a = new UnitObject();

    private UnitObject() {
    }
}
