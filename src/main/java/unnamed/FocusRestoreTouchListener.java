/*
 * On the first touch-down it makes the overlay window focusable so the EditText can take keyboard
 * input. Then it requests focus, posts a follow-up action and schedules auto-close for the
 * overlay. It returns false, so the touch is not consumed and the view still handles it normally.
 */
package unnamed;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

public final class FocusRestoreTouchListener
implements View.OnTouchListener {
    public final OverlayState host;
    public final EditText inputField;

    public FocusRestoreTouchListener(OverlayState overlayState, EditText editText) {
        this.host = overlayState;
        this.inputField = editText;
    }

	@Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Action 0 is MotionEvent.ACTION_DOWN; moves and releases change nothing.
        if (motionEvent.getAction() == 0) {
            OverlayState activeCard = CallerCardController.activeCard;
            OverlayState host = this.host;
            WindowManager.LayoutParams layoutParams = host.layoutParams;
            if (layoutParams != null) {
                // Clear FLAG_NOT_FOCUSABLE so the input field can take focus.
                layoutParams.flags &= ~8;
                // An overlay hosted in an activity updates that activity's window. Otherwise the
                // changed params are applied to the container view through the window manager.
                Activity activity = host.activity;
                if (activity != null) {
                    Window window = activity.getWindow();
                    if (window != null) {
                        window.setAttributes(layoutParams);
                    }
                } else {
                    LinearLayout linearLayout = host.container;
                    if (linearLayout != null) {
                        // A failing update is ignored, so focus is still requested and auto-close
                        // still scheduled.
                        try {
                            ViewManager windowManager = host.windowManager;
                            if (windowManager != null) {
                                windowManager.updateViewLayout(linearLayout, layoutParams);
                            }
                        }
                        catch (Exception ignored) {}
                    }
                }
                View field = this.inputField;
                field.requestFocus();
                // The posted action runs on a later pass of the UI thread, after the focus
                // request.
                field.post(new PostedAction(host, 12, field));
                CallerCardController.scheduleAutoClose(host);
            }
        }
        return false;
    }
}
