/*
 * Adapts a CancelCheck action into an Android click listener: each click runs the action once and
 * ignores what it returns. The mode fixed at construction only chooses which of two branches runs,
 * and both branches end by calling action.run().
 */
package unnamed;

import android.view.View;

import com.belnolia.belnolia_crm.CrmLiveCallService;
import com.belnolia.belnolia_crm.CrmMediaViewerActivity;

public final class ClickForwarder implements View.OnClickListener {

    public final int mode;

    public final CancelCheck action;

    public ClickForwarder(CancelCheck action, int mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        CancelCheck action = this.action;
        // Mode 0 takes the first branch and every other value falls to default.
        switch (mode) {
            case 0:
                {
                    Object sharedState = CrmLiveCallService.sharedState;
                    action.run();
                    return;
                }
            default:
                {
                    int requestCode = CrmMediaViewerActivity.requestCode;
                    action.run();
                    return;
                }
        }
    }
}
