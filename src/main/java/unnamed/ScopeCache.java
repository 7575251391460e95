package unnamed;

/**
 * Another name for BetaUpdateManager's statics (lock, state, currentScope, currentReview,
 * loadScope, resetState), as the assistant runtime reads them.
 */
public final class ScopeCache extends BetaUpdateManager {
    private ScopeCache() {
        super(null, null);
    }
}
