/*
 * Immutable four-field value with a map form, equality, hashing and a text form.
 */
package unnamed;

import java.util.Map;

public final class Segment {
    public final String kind;
    public final int index;
    public final String label;
    public final String text;

    public Segment(int index, String kind, String label, String text) {
        // Rejects a null label with a NullPointerException up front; kind and text get no such
        // check here.
        label.getClass();
        this.kind = kind;
        this.index = index;
        this.label = label;
        this.text = text;
    }

    /**
     * The map holds keys kind, index, label and text, with index boxed to Integer.
     */
    public final Map toMap() {
        Integer boxedIndex = this.index;
        Pair[] pairs = new Pair[]{new Pair("kind", this.kind), new Pair("index", boxedIndex), new Pair("label", this.label), new Pair("text", this.text)};
        return MapUtils.mapOf(pairs);
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Segment) {
                Segment segment = (Segment)other;
                // kind and text are compared with equals, so they must be non-null on this object;
                // label goes through Equality.areEqual.
                if (this.kind.equals(segment.kind) && this.index == segment.index && Equality.areEqual(this.label, segment.label) && this.text.equals(segment.text)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Builds the hash from kind, then index, then label through HashCodes.combine, then adds
        // text's hash, covering the same fields equals compares.
        int result = this.kind.hashCode() * 31;
        int combined = HashCodes.combine((Integer.hashCode(this.index) + result) * 31, 31, this.label);
        return this.text.hashCode() + combined;
    }

    @Override
    public final String toString() {
        return "Segment(kind=" + this.kind + ", index=" + this.index + ", label=" + this.label + ", text=" + this.text + ")";
    }
}
