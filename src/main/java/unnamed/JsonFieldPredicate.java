package unnamed;

import org.json.JSONObject;

/**
 * Tests a key of the job ledger: true when the entry of source under it has value in the field
 * of kind: 0 principalId, 1 workspaceId, 2 jobId.
 */
public final class JsonFieldPredicate implements FrameHandler {
    public final JSONObject source;
    public final String value;
    public final int kind;

    public JsonFieldPredicate(JSONObject source, String value, int kind) {
        this.source = source;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object key) {
        String field = kind == 0 ? "principalId" : kind == 1 ? "workspaceId" : "jobId";
        JSONObject entry = source.optJSONObject((String) key);
        return entry != null && entry.optString(field).equals(value);
    }
}
