package unnamed;

import android.view.View;

/**
 * The caller card's buttons. Action 0 (close) marks the card closed, saves it and removes it;
 * action 1 (Save) saves the card now (the writer shows the result on the card's message line) and
 * restarts the auto-close timer.
 */
public final class CardButtonClickListener implements View.OnClickListener {
    public final OverlayState holder;
    public final int action;

    public CardButtonClickListener(OverlayState holder, int action) {
        this.holder = holder;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        OverlayState holder = this.holder;
        switch (action) {
            case 0:
                if (CallerCardController.activeCard == holder) {
                    CallerCardController.closeCard();
                } else {
                    // A card that is no longer the active one is only removed.
                    CallerCardController.teardown(holder);
                }
                return;
            default:
                CallerCardController.scheduleAutoClose(holder);
                CallerCardController.saveCard(holder, new DispatchFunction(11));
        }
    }
}
