/*
 * Immutable value pairing a wall-clock reading and an elapsed-time reading with a boot count; two
 * snapshots are equal only when all three fields match, and the hash mixes the same three fields
 * so it agrees with equals.
 */
package unnamed;

public final class ClockSnapshot {
    public final long wallTime;

    public final long elapsedTime;

    public final int bootCount;

    /**
     * Arguments come in boot, wall, elapsed order, unlike the field order, so callers must not
     * swap the two longs.
     */
    public ClockSnapshot(int bootCount, long wallTime,long elapsedTime) {
        this.wallTime = wallTime;
        this.elapsedTime = elapsedTime;
        this.bootCount = bootCount;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this==obj) return true;
        else if (!(obj instanceof ClockSnapshot)) return false;
        else {
            ClockSnapshot clockSnapshot=(ClockSnapshot) obj;
            if (this.wallTime!=clockSnapshot.wallTime) return false;
            else if (this.elapsedTime!=clockSnapshot.elapsedTime) return false;
            else return this.bootCount==clockSnapshot.bootCount;
        }
    }

    @Override
    public final int hashCode() {
        int result=Long.hashCode(this.wallTime);
        result=31 * result + Long.hashCode(this.elapsedTime);
        return 31 * result + Integer.hashCode(this.bootCount);
    }

    @Override
    public String toString() {
        return "Clock(wall=" + this.wallTime + ", elapsed=" + this.elapsedTime + ", boot=" + this.bootCount + ")";
    }
}
