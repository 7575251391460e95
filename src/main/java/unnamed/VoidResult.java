package unnamed;

/** Kotlin Unit under another name; the same thing as Unit, with INSTANCE typed as VoidResult. */
public final class VoidResult extends Unit {
    public static final VoidResult INSTANCE = new VoidResult();

    private VoidResult() {
    }
}
