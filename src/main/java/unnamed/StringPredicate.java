package unnamed;

import org.json.JSONObject;

/**
 * Tests a job or artifact of the ledger: true when it has value in the field of kind:
 * 0 principalId, 2 workspaceId, 3 jobId.
 */
public final class StringPredicate implements FrameHandler {
    public final int kind;
    public final String value;

    public StringPredicate(int kind, String value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke(Object entry) {
        String field = kind == 0 ? "principalId" : kind == 2 ? "workspaceId" : "jobId";
        return ((JSONObject) entry).optString(field).equals(value);
    }
}
