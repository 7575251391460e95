package unnamed;

/**
 * A beta update review: its ticket, the session scope it was made in and the reviewed release.
 */
public final class BetaRequest extends BetaUpdateManager {
    public final Release release;

    public BetaRequest(BetaReviewTicket ticket, ReviewScope scope, Release release) {
        super(ticket, scope);
        this.release = release;
    }
}
