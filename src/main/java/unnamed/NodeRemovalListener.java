package unnamed;

/** Told about a node just before it leaves its LinkedNodeList, so an iterator can step past it. */
public abstract class NodeRemovalListener {
    public abstract void onNodeRemoved(LinkedNode node);
}
