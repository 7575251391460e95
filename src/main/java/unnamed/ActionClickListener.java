/*
 * Adapts a click into one call to CallerCardController.renderTab. The constructor captures every
 * value that call needs, and onClick passes them on unchanged. The listener holds no other state,
 * so every click on the same listener renders with the same captured values.
 */
package unnamed;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ActionClickListener implements View.OnClickListener {

    @Override
    public final void onClick(final View view) {
        // The argument order differs from the constructor's: renderTab takes columnIndex, rowIndex
        // and depth before position. When adding or reordering values, keep both lists matched by
        // name, not by position.
        CallerCardController.renderTab(columnIndex, rowIndex, depth, position, item, themeContext, container, scrollView, rows, items, settings, extras, expanded);
    }

    /**
     * Stores the thirteen values as final fields. It does no checks, so a null here only fails
     * later inside renderTab.
     */
    public ActionClickListener(final int position, final int columnIndex, final int rowIndex, final int depth, final OverlayState item, final ContextThemeWrapper themeContext, final LinearLayout container, final ScrollView scrollView, final ArrayList rows, final List items, final JSONObject settings, final JSONObject extras, final boolean expanded) {
        this.position = position;
        this.item = item;
        this.rows = rows;
        this.container = container;
        this.settings = settings;
        this.extras = extras;
        this.items = items;
        this.scrollView = scrollView;
        this.expanded = expanded;
        this.columnIndex = columnIndex;
        this.rowIndex = rowIndex;
        this.depth = depth;
        this.themeContext = themeContext;
    }

    public final int position;

    public final OverlayState item;

    public final ArrayList rows;

    public final LinearLayout container;

    public final JSONObject settings;

    public final JSONObject extras;

    public final List items;

    public final ScrollView scrollView;

    public final boolean expanded;

    public final int columnIndex;

    public final int rowIndex;

    public final int depth;

    public final ContextThemeWrapper themeContext;
}
