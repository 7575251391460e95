/*
 * Immutable value describing a stop outcome: whether something was submitted, a reason, and an
 * abort list. equals, hashCode and toString are all based on those three fields, so equal results
 * hash alike.
 */
package unnamed;

import java.util.List;

public final class StopResult {
    public final List abort;
    public final String reason;
    public final boolean submitted;

    public StopResult(boolean submitted, String reason, List abort) {
        this.submitted = submitted;
        this.reason = reason;
        this.abort = abort;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StopResult)) {
            return false;
        }
        StopResult stopResult = (StopResult) obj;
        // reason and abort are compared with their own equals, so both are expected to be
        // non-null.
        return this.submitted == stopResult.submitted && this.reason.equals(stopResult.reason) && this.abort.equals(stopResult.abort);
    }

    @Override
    public final int hashCode() {
        int h = MiscHelpers.hashStep(Boolean.hashCode(this.submitted) * 31, 31, this.reason);
        return this.abort.hashCode() + h;
    }

    @Override
    public final String toString() {
        return "Stop(submitted=" + this.submitted + ", reason=" + this.reason + ", abort=" + this.abort + ')';
    }
}
