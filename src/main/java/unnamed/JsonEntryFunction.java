package unnamed;

import org.json.JSONObject;

/**
 * Maps a key of the job ledger to what a sequence over it needs. Kinds 0, 3, 4, 5 and 7 give the
 * entry of source under the key (a job or an artifact); kind 6 gives the jobId of the artifact of
 * source under the key; kind 2 gives the jobId of the artifact under the key in the artifacts of
 * source, which is then the whole ledger.
 */
public final class JsonEntryFunction implements FrameHandler {
    public final JSONObject source;
    public final int kind;

    public JsonEntryFunction(JSONObject source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object key) {
        String name = (String) key;
        switch (kind) {
            case 2:
                return source.optJSONObject("artifacts").optJSONObject(name).optString("jobId");
            case 6:
                return source.optJSONObject(name).optString("jobId");
            default:
                return source.optJSONObject(name);
        }
    }
}
