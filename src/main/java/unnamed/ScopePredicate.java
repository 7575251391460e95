package unnamed;

import org.json.JSONObject;

/**
 * Tests a job of the ledger: true when it belongs to the business and the principal. A missing
 * principal is stored as "", so a null principalId matches "".
 */
public final class ScopePredicate implements FrameHandler {
    public final int kind;
    public final String businessId;
    public final String principalId;

    public ScopePredicate(int kind, String businessId, String principalId) {
        this.kind = kind;
        this.businessId = businessId;
        this.principalId = principalId;
    }

    @Override
    public final Object invoke(Object entry) {
        JSONObject job = (JSONObject) entry;
        return job.optString("workspaceId").equals(businessId)
                && job.optString("principalId").equals(principalId == null ? "" : principalId);
    }
}
