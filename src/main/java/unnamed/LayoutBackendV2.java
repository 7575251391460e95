/*
 * Shares one WindowLayoutTracker per Context among all consumers started for it. start makes and
 * registers a tracker for a context's first consumer, and later consumers only add a listener to
 * it. detach removes a consumer's listener and unregisters the tracker once none remain. The lock
 * guards all three maps. contexts and listeners record, per consumer, what detach must undo.
 * Subclasses change only how a tracker is registered with the component.
 */
package unnamed;

import android.content.Context;

import androidx.window.extensions.layout.WindowLayoutComponent;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Window layouts from the vendor's layout component (extensions API level 2 and above). One
 * WindowLayoutTracker per context is registered with the component while it has consumers; each
 * consumer receives the layouts through its executor.
 */
public class LayoutBackendV2 implements LayoutSource {
    public final WindowLayoutComponent component;
    public final ReentrantLock lock = new ReentrantLock();
    public final HashMap<Context, WindowLayoutTracker> trackers = new HashMap<>();
    public final HashMap<LayoutConsumer, Context> contexts = new HashMap<>();
    public final HashMap<LayoutConsumer, WindowLayoutListener> listeners = new HashMap<>();

    public LayoutBackendV2(WindowLayoutComponent component) {
        this.component = component;
    }

    @Override
    public final void start(Context context, ProfileResultCallback executor, LayoutConsumer consumer) {
        this.lock.lock();
        try {
            // The listener wraps the consumer so each reported layout is passed on through the
            // executor.
            WindowLayoutListener listener = layout -> executor.execute(() -> consumer.accept(layout));
            WindowLayoutTracker tracker = this.trackers.get(context);
            if (tracker == null) {
                tracker = new WindowLayoutTracker(context);
                this.trackers.put(context, tracker);
                // The listener is in place before register, so whatever the component reports
                // after registration has a receiver.
                tracker.addListener(listener);
                register(context, tracker);
            } else {
                tracker.addListener(listener);
            }
            this.contexts.put(consumer, context);
            this.listeners.put(consumer, listener);
        } finally {
            this.lock.unlock();
        }
    }

    /** The last consumer of a context unregisters its tracker from the component. */
    @Override
    public final void detach(LayoutConsumer consumer) {
        this.lock.lock();
        try {
            Context context = this.contexts.remove(consumer);
            WindowLayoutListener listener = this.listeners.remove(consumer);
            // A consumer never started or already detached finds no context and leaves everything
            // unchanged.
            WindowLayoutTracker tracker = context == null ? null : this.trackers.get(context);
            if (tracker == null) {
                return;
            }
            boolean empty;
            // The tracker's listener list is guarded by the tracker's own lock, taken here while
            // this source's lock is held.
            tracker.lock.lock();
            try {
                tracker.listeners.remove(listener);
                empty = tracker.listeners.isEmpty();
            } finally {
                tracker.lock.unlock();
            }
            // The tracker is dropped only when its last listener has gone, so a later start for
            // the context builds a new one.
            if (empty) {
                this.trackers.remove(context);
                unregister(tracker);
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * LayoutBackendV1 overrides these two hooks to register through an activity instead.
     */
    public void register(Context context, WindowLayoutTracker tracker) {
        this.component.addWindowLayoutInfoListener(context, tracker);
    }

    public void unregister(WindowLayoutTracker tracker) {
        this.component.removeWindowLayoutInfoListener(tracker);
    }
}
