/*
 * Detects a sustained rise in a stream of non-negative magnitude samples, measured against a
 * threshold that adapts to the quiet level. Each update call adds the time since the previous
 * call, clamped to 0–40, to either an active or a quiet duration. Samples above a bar derived from
 * the threshold build the active duration, and quiet samples can pull the threshold toward the
 * current magnitude. Once enough spike time has built up, the spread between low and high entries
 * of the recent samples decides whether to switch to the active state, and update returns true
 * only at that switch.
 */
package unnamed;

import java.util.List;

public final class AdaptiveThresholdDetector {
    public double threshold = 0.002d;
    public final Deque recentValues = new Deque();
    public long activeDuration;
    public long quietDuration;
    public boolean active;
    public long lastTimestamp;
    public long lastChangeTime;

    public final boolean update(double magnitude, long timestamp) {
        // Elapsed time since the previous call, limited so that one long step cannot complete a
        // run by itself; for example, last 1000 and now 1055 gives 40, and a timestamp earlier
        // than the last gives 0.
        long clamped = RangeUtils.clamp(timestamp - lastTimestamp, 0L, 40L);
        long last = this.lastTimestamp;
        // A backwards timestamp or a gap of more than 80 discards partial progress, so spikes on
        // either side of a pause are never added together.
        if (timestamp < last || timestamp - last > 80L) {
            activeDuration = 0L;
            recentValues.clear();
            quietDuration = 0L;
        }
        lastTimestamp = timestamp;
        boolean active = this.active;
        // The bar is lower while active, which gives hysteresis. With threshold 0.002 it is
        // max(0.009, 0.0064) = 0.009 when inactive and max(0.006, 0.0048) = 0.006 when active.
        double max = Math.max(active ? 0.006d : 0.009d, threshold * (active ? 2.4d : 3.2d));
        // The MAX_VALUE test rejects NaN and both infinities, because abs(±Infinity) exceeds
        // MAX_VALUE and every comparison with NaN is false.
        boolean spike = Math.abs(magnitude) <= Double.MAX_VALUE && magnitude > max;
        // Samples are kept only while inactive, from the first spike onward, in a window of the 24
        // newest values.
        if (!this.active && Math.abs(magnitude) <= Double.MAX_VALUE && magnitude >= 0.0d && (spike || activeDuration > 0)) {
            recentValues.addLast(Double.valueOf(magnitude));
            if (recentValues.size > 24) {
                recentValues.removeFirst();
            }
        }
        if (spike) {
            activeDuration += clamped;
            quietDuration = 0L;
            // Turning on needs 180 of spike time. While already active, reaching 80 only refreshes
            // lastChangeTime and still returns false.
            if (activeDuration >= (this.active ? 80L : 180L)) {
                if (this.active) {
                    lastChangeTime = timestamp;
                    return false;
                }
                List list = ListUtils.toList(recentValues);
                // Takes the entries a quarter and three quarters of the way through the list; with
                // 24 entries these are indices 23/4 = 5 and 69/4 = 17.
                double doubleValue = ((Number) list.get((list.size() - 1) / 4)).doubleValue();
                double doubleValue2 = ((Number) list.get(((list.size() - 1) * 3) / 4)).doubleValue();
                // The gap must be at least 0.003 and at least 20% of the upper value; for example,
                // an upper value of 0.02 needs a gap of 0.004.
                if (doubleValue2 - doubleValue >= Math.max(0.003d, doubleValue2 * 0.2d)) {
                    this.active = true;
                    lastChangeTime = timestamp;
                    return true;
                }
                // After 400 of spike time with no sufficient gap, the threshold rises to at least
                // half the middle entry and the run restarts, so a steady loud level becomes the
                // new baseline.
                if (activeDuration >= 400) {
                    threshold = Math.max(threshold, ((Number) list.get(list.size() / 2)).doubleValue() * 0.5d);
                    activeDuration = 0L;
                    recentValues.clear();
                    return false;
                }
            }
        } else {
            quietDuration += clamped;
            // 120 of quiet time abandons a partial spike run.
            if (quietDuration >= 120) {
                activeDuration = 0L;
                recentValues.clear();
            }
            if (activeDuration == 0 && Math.abs(magnitude) <= Double.MAX_VALUE && magnitude >= 0.0d && magnitude < max) {
                // Exponential moving average with 3% weight on the new sample; for example, 0.002
                // and a sample of 0.001 give 0.00197.
                threshold = (threshold * 0.97d) + (0.03d * magnitude);
            }
        }
        return false;
    }
}
