/*
 * Routes view clicks by the int chosen at construction: 0 toggles the call controls of a
 * CrmLiveCallService target, and any other value forwards the click to a target LinearLayout
 * through performClick.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import com.belnolia.belnolia_crm.CrmLiveCallService;

public final class ClickDispatcher implements View.OnClickListener {
    public final int $timeScope;
    public final Object target;

    public ClickDispatcher(int n, Object target) {
        this.$timeScope = n;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.$timeScope) {
            case 0: {
                // The target must match the kind, so a target of the wrong type fails here with a
                // ClassCastException.
                CrmLiveCallService crmLiveCallService = (CrmLiveCallService) this.target;
                crmLiveCallService.controlsVisible = !crmLiveCallService.controlsVisible;
                View controlsView = crmLiveCallService.controlsLayout;
                // 0 and 8 are View.VISIBLE and View.GONE, so hidden controls take no layout space;
                // with no layout, only the flag flips.
                if (controlsView != null) controlsView.setVisibility(crmLiveCallService.controlsVisible ? 0 : 8);
                if (crmLiveCallService.statusText != null) {
                    boolean visible = crmLiveCallService.controlsVisible;
                    // The description names the next action: once the controls are shown, it reads
                    // "Hide call controls", localized through LocalizedText.
                    crmLiveCallService.statusText.setContentDescription(
                            LocalizedText.t(crmLiveCallService, visible ? "Hide call controls" : "Show call controls"));
                    return;
                }
                return;
            }

            default: {
                LinearLayout linearLayout = (LinearLayout) this.target;
                Object obj = CrmLiveCallService.lock;
                linearLayout.performClick();
                return;
            }
        }

    }
}
