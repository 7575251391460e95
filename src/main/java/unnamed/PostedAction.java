package unnamed;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Posted to a caller card field after it took focus (kind 12, the only kind posted): opens the
 * soft keyboard for it, unless the card was closed in the meantime.
 */
public final class PostedAction implements Runnable {
    public final OverlayState host;
    public final int kind;
    public final View view;

    public PostedAction(OverlayState host, int kind, View view) {
        this.host = host;
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        if (CallerCardController.activeCard != host || host.container == null) {
            return;
        }
        InputMethodManager keyboard = view.getContext().getSystemService(InputMethodManager.class);
        if (keyboard != null) {
            keyboard.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
