package unnamed;

/**
 * Playback position of a live call's speaker, in 16-bit mono frames since the last reset:
 * written is what was handed to the AudioTrack, base what it has played, offset the track's raw
 * head position at the last reading. The track reports its head as an unsigned 32-bit value, so
 * each reading adds the distance from the previous one, which stays right across a wrap. A reset
 * sets all three to 0 together with a flush of the track.
 */
public final class PlaybackCounters {
    public long written;
    public long base;
    public long offset;

    /** Bytes played since the last reset, for the track's head position head. */
    public final long unwrap(int head) {
        base += (head - (int) offset) & 0xFFFFFFFFL;
        offset = head & 0xFFFFFFFFL;
        return base * 2L;
    }

    /** Bytes handed to the track and not yet played, for the track's head position head. */
    public final long adjustedPosition(int head) {
        unwrap(head);
        return Math.max(0L, written - base) * 2L;
    }
}
