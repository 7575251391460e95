package unnamed;

import java.util.ArrayList;

/**
 * The state of a job with handlers, children or a pending completion (NodeList and Finishing):
 * handlers holds completion handlers (FrameHandler) and child links (ParentHandle); rootCause is
 * set once the job is cancelling; completing and proposedUpdate are set when its body has ended
 * and it waits for its children. Only read and written under the job's lock.
 */
public final class HandlerList implements State {
    public boolean active;
    public final ArrayList<Object> handlers = new ArrayList<>();
    public Throwable rootCause;
    public boolean completing;
    public Object proposedUpdate;

    public HandlerList(boolean active) {
        this.active = active;
    }

    @Override
    public final boolean isActive() {
        return this.active && this.rootCause == null;
    }

    @Override
    public final HandlerList getResult() {
        return this;
    }

    public final ArrayList<ParentHandle> children() {
        ArrayList<ParentHandle> children = new ArrayList<>();
        for (Object handler : this.handlers) {
            if (handler instanceof ParentHandle) {
                children.add((ParentHandle) handler);
            }
        }
        return children;
    }

    @Override
    public final String toString() {
        String name = this.rootCause != null ? "Cancelling" : this.completing ? "Completing" : this.active ? "Active" : "New";
        return "List{" + name + "}" + this.handlers;
    }
}
