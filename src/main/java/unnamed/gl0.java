package unnamed;

/** Kotlin Unit under its obfuscated name; the same thing as Unit, with the singleton a typed as gl0. */
public final class gl0 extends Unit {
    public static final gl0 a = new gl0();

    private gl0() {
    }
}
