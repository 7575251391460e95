/*
 * Holds a FirstPart and an Entries value, both fixed at construction.
 */
package unnamed;

public final class PairHolder {
    public final FirstPart first;
    public final Entries second;

    public PairHolder(FirstPart first, Entries second) {
        this.first = first;
        this.second = second;
    }
}
