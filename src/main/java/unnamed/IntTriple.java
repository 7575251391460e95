/*
 * Mutable holder for three ints; both constructors leave them zero, and the int argument is
 * ignored.
 */
package unnamed;

public final class IntTriple {

    public int first;
    public int second;
    public int third;

    public IntTriple() {
        this.first = 0;
        this.second = 0;
        this.third = 0;
    }

    public IntTriple(int ignored) {
    }
}
