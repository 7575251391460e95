package unnamed;

/** One key and value of a LinkedNodeList, linked to its neighbours. */
public final class LinkedNode {
    public final Object key;
    public final Object value;
    public LinkedNode next;
    public LinkedNode previous;

    public LinkedNode(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final String toString() {
        return this.key + "=" + this.value;
    }
}
