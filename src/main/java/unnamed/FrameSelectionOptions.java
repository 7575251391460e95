/*
 * Immutable, validated choice of how many frames and which pages and time range to take, plus a
 * video mode of "sampled" or "all_frames". The constructor rejects any invalid combination through
 * Checks.fail("invalid_selection"), so every instance that exists satisfies the rules.
 */
package unnamed;

public final class FrameSelectionOptions {
    public final int maxFrames;
    public final int pageStart;
    public final Integer pageEnd;
    public final String videoMode;
    public final long rangeStartMs;
    public final Long rangeEndMs;

    public FrameSelectionOptions(int maxFrames, int pageStart, Integer pageEnd, String videoMode, long rangeStartMs, Long rangeEndMs) {
        this.maxFrames = maxFrames;
        this.pageStart = pageStart;
        this.pageEnd = pageEnd;
        this.videoMode = videoMode;
        this.rangeStartMs = rangeStartMs;
        this.rangeEndMs = rangeEndMs;
        // Requires maxFrames from 1 to 20, pageStart of 1 or more, pageEnd null or at least
        // pageStart, a known mode, rangeStartMs of 0 or more, and rangeEndMs null or greater than
        // the start. For example, (5, 2, 2, "sampled", 0, 1000) passes, but a pageEnd of 1 with a
        // pageStart of 2 fails.
        if ((1 <= maxFrames && maxFrames < 21) && pageStart >= 1 && (pageEnd == null || pageEnd >= pageStart) && ArraySets.of(new String[]{"sampled", "all_frames"}).contains(videoMode) && rangeStartMs >= 0 && (rangeEndMs == null || rangeEndMs > rangeStartMs)) {
            return;
        }
        Checks.fail("invalid_selection");
        throw null;
    }

    public final int getMaxFrames() {
        return maxFrames;
    }

    public final String getVideoMode() {
        return videoMode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FrameSelectionOptions)) return false;
        FrameSelectionOptions that = (FrameSelectionOptions) o;
        // The nullable page end and range end are compared through Equality.equal, so two nulls
        // count as equal.
        return maxFrames == that.maxFrames && pageStart == that.pageStart && Equality.equal(pageEnd, that.pageEnd) && videoMode.equals(that.videoMode) && rangeStartMs == that.rangeStartMs && Equality.equal(rangeEndMs, that.rangeEndMs);
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(maxFrames) * 31;
        result = (Integer.hashCode(pageStart) + result) * 31;
        // Each field is folded in with the usual multiply-by-31 chain, and a null bound adds 0.
        result = StringFormat.hashCombine((result + (pageEnd == null ? 0 : pageEnd.hashCode())) * 31, 31, videoMode);
        result = (Long.hashCode(rangeStartMs) + result) * 31;
        return result + (rangeEndMs == null ? 0 : rangeEndMs.hashCode());
    }

    @Override
    public String toString() {
        return "Options(maxFrames=" + maxFrames + ", pageStart=" + pageStart + ", pageEnd=" + pageEnd + ", videoMode=" + videoMode + ", rangeStartMs=" + rangeStartMs + ", rangeEndMs=" + rangeEndMs + ")";
    }
}
