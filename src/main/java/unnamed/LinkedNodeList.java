package unnamed;

import java.util.WeakHashMap;

/**
 * A small map kept as a linked list in insertion order, which may change while it is iterated: its
 * iterators hear of each removal first.
 */
public class LinkedNodeList {
    public LinkedNode first;
    public LinkedNode last;
    public int size;
    public final WeakHashMap<NodeRemovalListener, Boolean> iterators = new WeakHashMap<>();

    public LinkedNode get(Object key) {
        LinkedNode node = this.first;
        while (node != null && !node.key.equals(key)) {
            node = node.next;
        }
        return node;
    }

    /** Appends the pair unless the key is present; returns the value already there, or null. */
    public Object putIfAbsent(Object key, Object value) {
        LinkedNode existing = get(key);
        if (existing != null) {
            return existing.value;
        }
        LinkedNode node = new LinkedNode(key, value);
        this.size++;
        if (this.last == null) {
            this.first = node;
        } else {
            this.last.next = node;
            node.previous = this.last;
        }
        this.last = node;
        return null;
    }

    /** Returns the removed value, or null when the key is absent. */
    public Object remove(Object key) {
        LinkedNode node = get(key);
        if (node == null) {
            return null;
        }
        this.size--;
        for (NodeRemovalListener iterator : this.iterators.keySet()) {
            iterator.onNodeRemoved(node);
        }
        if (node.previous != null) {
            node.previous.next = node.next;
        } else {
            this.first = node.next;
        }
        if (node.next != null) {
            node.next.previous = node.previous;
        } else {
            this.last = node.previous;
        }
        node.next = null;
        node.previous = null;
        return node.value;
    }

    /** An iterator over the nodes that also yields nodes added while it runs. */
    public NodeIterator iteratorWithAdditions() {
        NodeIterator iterator = new NodeIterator(this);
        this.iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }
}
