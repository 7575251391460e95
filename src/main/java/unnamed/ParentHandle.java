package unnamed;

/**
 * The link between a child job and its parent (ChildHandle). A failed child tells the parent
 * through childCancelled; dispose removes the link when the child completes, so that the parent,
 * if it waits for its children, can complete.
 */
public final class ParentHandle {
    public final BaseJob parent;
    public final BaseJob child;

    public ParentHandle(BaseJob parent, BaseJob child) {
        this.parent = parent;
        this.child = child;
    }

    public final CoroutineJob getParent() {
        return this.parent;
    }

    public final boolean childCancelled(Throwable cause) {
        return this.parent.childCancelled(cause);
    }

    public final void dispose() {
        this.parent.childDone(this);
    }

    @Override
    public final String toString() {
        return "ChildHandle[" + this.child + ']';
    }
}
