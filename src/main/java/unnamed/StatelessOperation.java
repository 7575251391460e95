package unnamed;

import java.util.Set;

import org.json.JSONObject;

/**
 * Kind 4 tests a job of the ledger for eviction: only a job that is over (finished, cancelled or
 * interrupted) may be dropped to make room.
 */
public final class StatelessOperation implements FrameHandler {
    public static final Set ENDED_STATES = ArraySets.setOf(new String[]{"finished", "cancelled", "interrupted"});

    public final int kind;

    public StatelessOperation(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object entry) {
        return ENDED_STATES.contains(((JSONObject) entry).optString("state"));
    }
}
