package unnamed;

import org.json.JSONObject;

/**
 * Mapping steps of the job ledger. Kind 6 writes a byte as two lower-case hex digits; the other
 * kinds (5, 7, 8) give the jobId of a job or artifact.
 */
public final class StatelessFunction implements FrameHandler {
    public final int kind;

    public StatelessFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        if (kind == 6) {
            return String.format("%02x", ((Byte) value).byteValue() & 0xFF);
        }
        return ((JSONObject) value).optString("jobId");
    }
}
