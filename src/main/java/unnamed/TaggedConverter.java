package unnamed;

/**
 * Converter chosen by kind. Kind 22 converts a stored enum number of RecordingSettings' value list;
 * that enum's class is not part of this program, so the number is kept as the value.
 */
public final class TaggedConverter implements ListConverter {
    public final int kind;

    public TaggedConverter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object convert(Object from) {
        if (this.kind != 22) {
            throw new IllegalStateException("No converter of kind " + this.kind);
        }
        return (Integer) from;
    }
}
