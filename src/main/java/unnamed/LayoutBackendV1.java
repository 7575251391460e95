package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.window.extensions.layout.WindowLayoutComponent;
import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.HashMap;
import java.util.function.Consumer;

/**
 * Window layouts from a vendor layout component of extensions API level 1, which takes an activity
 * and a java.util.function.Consumer; otherwise as LayoutBackendV2.
 */
public final class LayoutBackendV1 extends LayoutBackendV2 {
    public final ClassLoaderWrapper consumerAdapter;
    public final HashMap<WindowLayoutTracker, Consumer<WindowLayoutInfo>> consumers = new HashMap<>();

    public LayoutBackendV1(WindowLayoutComponent component, ClassLoaderWrapper consumerAdapter) {
        super(component);
        this.consumerAdapter = consumerAdapter;
    }

    /** Level 1 only serves activities; another context gets no layouts. */
    @Override
    public final void register(Context context, WindowLayoutTracker tracker) {
        if (context instanceof Activity) {
            Consumer<WindowLayoutInfo> consumer = tracker::onWindowLayoutChanged;
            this.consumers.put(tracker, consumer);
            this.component.addWindowLayoutInfoListener((Activity) context, consumer);
        }
    }

    @Override
    public final void unregister(WindowLayoutTracker tracker) {
        Consumer<WindowLayoutInfo> consumer = this.consumers.remove(tracker);
        if (consumer != null) {
            this.component.removeWindowLayoutInfoListener(consumer);
        }
    }
}
