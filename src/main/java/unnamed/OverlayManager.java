package unnamed;

/**
 * CallerCardController under the name StoreTask uses: activeCard, saveCard, refreshPrivacy and
 * closeCard are its members.
 */
public final class OverlayManager extends CallerCardController {
    private OverlayManager() {
    }
}
