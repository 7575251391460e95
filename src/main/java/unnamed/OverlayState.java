/*
 * Holds the shared state of one overlay window. The constructor sets only the context, config,
 * debug flag, tag and store key. The views, window manager, layout params, animations, activity
 * and the added/shown flags are left for other code to fill in.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

public final class OverlayState
{
    public final Context context;
    public final JSONObject config;
    public final boolean debugMode;
    /**
     * Volatile, so a change made on one thread is seen by reads on another without locking.
     */
    public volatile boolean visible;
    public TextView messageView;
    public TextView footerView;
    public TextView titleView;
    public LinearLayout container;

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public StoreTask fadeAnimation;
    public OverlayTask showAnimation;
    public StoreTask hideAnimation;
    public Activity activity;

    public boolean added;
    public boolean shown;
    public final String tag;
    /** The context crm.bin is read with when the card's lease is checked; the same as context. */
    public final Context storeKey;

    public OverlayState(Context context, JSONObject config, boolean debugMode, String tag)
    {
        this.context = context;
        this.config = config;
        this.debugMode = debugMode;
        this.tag = tag;
        this.storeKey = context;
    }
}
