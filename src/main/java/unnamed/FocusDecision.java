package unnamed;

/**
 * One decision of a call's AudioFocusState: the action, the focus sequence it was taken at, the
 * reason sent with it and, for a pause, how long the call may stay paused. kind is action under
 * the name the manager reads.
 */
public final class FocusDecision {
    public final FocusAction action;
    public final FocusAction kind;
    public final long sequence;
    public final String reason;
    public final long durationMs;

    public FocusDecision(FocusAction action, long sequence, String reason, long durationMs) {
        this.action = action;
        this.kind = action;
        this.sequence = sequence;
        this.reason = reason;
        this.durationMs = durationMs;
    }

    /**
     * Kotlin default-argument form: durationMs is left out (0), and bit 4 of defaults also drops
     * the reason.
     */
    public FocusDecision(FocusAction action, long sequence, String reason, int defaults) {
        this(action, sequence, (defaults & 4) != 0 ? null : reason, 0L);
    }
}
