/*
 * Handles a configuration change for one activity by asking the owning tracker to recompute that
 * activity's layout and handing the result to the tracker's callback.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;

public final class ConfigChangeListener implements ValueConsumer {
    public final LayoutTracker owner;
    public final Activity activity;


    public ConfigChangeListener(LayoutTracker owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) {
        Configuration it = (Configuration) obj;
        LayoutCallback sink = this.owner.callback;
        // Without a callback, no layout is computed.
        if (sink != null) {
            sink.onLayoutChanged(this.activity, this.owner.computeLayout(this.activity));
        }

    }
}
