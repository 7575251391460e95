/*
 * Runnable performing one of three card actions chosen by its action code: 0 marks the card's
 * config closed and saves it, 1 reloads privacy data for the card on screen, and any other value
 * saves the card with a different callback.
 */
package unnamed;

public final class StoreTask implements Runnable {
    public final int action;
    public final OverlayState card;

    public StoreTask(OverlayState card, int action) {
        this.action = action;
        this.card = card;
    }

    @Override
    public final void run() {
        int action = this.action;
        OverlayState card = this.card;
        switch (action) {
            case 0:
                try {
                    // JSONException is rethrown as IllegalStateException, so a failed put ends the
                    // run before saving.
                    card.config.put("closed", true);
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
                OverlayManager.saveCard(card, new CardCallback(2, card));
                return;
            case 1:
                // Only reload when this card is still the one on screen.
                if (OverlayManager.activeCard == card) {
                    try {
                        OverlayManager.refreshPrivacy(LocalDataStore.instance.readEncrypted(card.storeKey, "crm.bin"));
                    } catch (Exception e) {
                        // Any failure reading or applying the stored data closes the card.
                        OverlayManager.closeCard();
                    }
                }
                return;
            default:
                OverlayManager.saveCard(card, new DispatchFunction(11));
                return;
        }
    }
}
