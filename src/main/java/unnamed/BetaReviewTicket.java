/*
 * Immutable value holding an id, a scope id and a creation time, with equality, hashing and text
 * form all built from those three fields.
 */
package unnamed;

public final class BetaReviewTicket {
    public final String id;
    public final String scopeId;
    public final long created;

    public BetaReviewTicket(String id, String scopeId, long created) {
        this.id = id;
        this.scopeId = scopeId;
        this.created = created;
    }

    /**
     * Fields compare in order id, scopeId, created; id and scopeId must be non-null on this
     * object, since equals is called on them.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BetaReviewTicket)) return false;
        var ticket = (BetaReviewTicket)other;
        if (!this.id.equals(ticket.id)) return false;
        if (!this.scopeId.equals(ticket.scopeId)) return false;
        if (this.created != ticket.created) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds id and scopeId through HashCodes.combine, then adds Long.hashCode(created), so
        // tickets that are equal give equal hashes.
        int result = HashCodes.combine(this.id.hashCode() * 31, 31, this.scopeId);
        long created = this.created;
        return Long.hashCode(created) + result;
    }

    @Override
    public final String toString() {
        return "Ticket(id=" + this.id + ", scopeId=" + this.scopeId + ", created=" + this.created + ')';
    }
}
