package unnamed;

/**
 * normalizer trims a representative name, the same way the viewer's name is trimmed before the
 * two are compared.
 */
public final class NameNormalizers implements FrameHandler {
    public static final FrameHandler normalizer = new NameNormalizers();

    private NameNormalizers() {
    }

    @Override
    public Object apply(Object value) {
        return kotlin.text.StringsKt.trim((CharSequence) value).toString();
    }
}
