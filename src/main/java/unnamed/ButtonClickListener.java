/*
 * Click handler that, on each tap, saves its owning card through CallerCardController together
 * with a new MultiActionTask built from the captured context and JSON.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

public final class ButtonClickListener implements View.OnClickListener {
    public final OverlayState owner;
    public final Context context;
    public final JSONObject json;

    public ButtonClickListener(OverlayState overlayState, Context context, JSONObject json) {
        this.owner = overlayState;
        this.context = context;
        this.json = json;
    }

    @Override
    public final void onClick(View view) {
        OverlayState overlayState = CallerCardController.activeCard;
        Context context = this.context;
        JSONObject json = this.json;
        OverlayState owner = this.owner;
        // The owner serves both as the card being saved and as an argument to the task.
        CallerCardController.saveCard(owner, new MultiActionTask(0, context, json, owner));
    }
}
