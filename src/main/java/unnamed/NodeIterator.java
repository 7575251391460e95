/*
 * Walks a LinkedNodeList forward, returning the nodes themselves, and as a removal listener keeps
 * its place when the node it last returned is unlinked. atStart means the next call begins at
 * list.first; current is the last node returned.
 */
package unnamed;

import java.util.Iterator;

public final class NodeIterator extends NodeRemovalListener implements Iterator {

    public LinkedNode current;

    public final LinkedNodeList list;

    public boolean atStart;

    public NodeIterator(LinkedNodeList list) {
        this.list = list;
        this.atStart = true;
    }

    // Steps back when the current node is removed so iteration continues from its neighbour
    @Override
    public final void onNodeRemoved(LinkedNode node) {
        LinkedNode current = this.current;
        if (node == current) {
            // Removing the current node moves current back to its previous node; if that is null,
            // atStart resets so iteration restarts at the list's first node.
            this.atStart = (this.current = current.previous) == null;
        }
    }

    @Override
    public final boolean hasNext() {
        if (this.atStart) {
            if (this.list.first == null) {
                return false;
            }
        } else {
            LinkedNode node = this.current;
            if (node == null || node.next == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final Object next() {
        if (this.atStart) {
            this.atStart = false;
            this.current = this.list.first;
        } else {
            LinkedNode node = this.current;
            // Past the last node current becomes null and null is returned.
            this.current = node != null ? node.next : null;
        }
        return this.current;
    }
}
