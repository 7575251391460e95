package unnamed;

import java.util.Set;

import org.json.JSONObject;

/**
 * Tests a job of the ledger against a set of job ids; kind 1 is true when the job's id is not in
 * the set (jobs an artifact still needs are kept out of eviction).
 */
public final class SetMembership implements FrameHandler {
    public final int kind;
    public final Set jobIds;

    public SetMembership(int kind, Set jobIds) {
        this.kind = kind;
        this.jobIds = jobIds;
    }

    @Override
    public final Object invoke(Object entry) {
        return !jobIds.contains(((JSONObject) entry).optString("jobId"));
    }
}
