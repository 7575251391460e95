package unnamed;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import com.belnolia.belnolia_crm.CrmMediaViewerActivity;

/**
 * API 30: pads the viewer's root by the system bars and display cutout, on top of its 12 dp side
 * margins, so no control sits under a bar.
 */
public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final CrmMediaViewerActivity activity;

    public InsetsListener(CrmMediaViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
        int margin = activity.dpToPx(12);
        view.setPadding(margin + bars.left, bars.top, margin + bars.right, bars.bottom);
        return insets;
    }
}
