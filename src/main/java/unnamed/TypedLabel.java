/*
 * Immutable record of a label with a kind, a size and a limit. The three-argument constructor sets
 * limit to -1 because it takes no limit.
 */
package unnamed;

public final class TypedLabel {
    public final String label;
    public final int kind;
    public final int size;
    public final int limit;

    public TypedLabel(int i, int i2, String str) {
        this.kind = i;
        this.label = str;
        this.size = i2;
        this.limit = -1;
    }

    public TypedLabel(int i, int i2, int i3, String str) {
        this.kind = i;
        this.label = str;
        this.size = i2;
        this.limit = i3;
    }
}
