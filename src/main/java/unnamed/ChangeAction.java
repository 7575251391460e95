package unnamed;

import org.json.JSONObject;

/**
 * Picks what a removal takes along: true for a job artifact of the job (kind 1), or for a private
 * memory namespace whose index belongs to the account (kind 4, field identity) or to the
 * business (kind 5, field workspaceId).
 */
public final class ChangeAction implements FrameHandler {
    public final int kind;
    public final String value;

    public ChangeAction(int kind, String value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke(Object entry) {
        String field = kind == 4 ? "identity" : kind == 5 ? "workspaceId" : "jobId";
        return ((JSONObject) entry).optString(field).equals(value);
    }
}
