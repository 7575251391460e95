package unnamed;

/**
 * Focus of one live call. A file picker opened during the call pauses it (begin) until the
 * picker returns (end) or its deadline passes (finish); stop ends the call's focus for good, after
 * which every decision is NONE. Each change bumps sequenceNumber. All of it is guarded by this
 * object's monitor. worker and pickerPath both hold the tag of the open picker session.
 */
public final class AudioFocusState {
    public boolean stopped;
    public boolean paused;
    public long deadline;
    public String pickerPath;
    public String worker;
    public long sequenceNumber;

    /**
     * Pauses the call for the picker session tag until now + limitMs; the decision asks to pause
     * with that much time to resume.
     */
    public synchronized FocusDecision begin(String tag, long now, long limitMs) {
        if (stopped) {
            return new FocusDecision(FocusAction.NONE, sequenceNumber, null, 12);
        }
        paused = true;
        pickerPath = tag;
        worker = tag;
        deadline = now + limitMs;
        sequenceNumber++;
        return new FocusDecision(FocusAction.PAUSE, sequenceNumber, "filePickerOpen", limitMs);
    }

    /**
     * Resumes the call when the picker session tag is the one that paused it; anything else
     * changes nothing.
     */
    public synchronized FocusDecision end(String tag, long now) {
        if (stopped || !paused || pickerPath == null || !pickerPath.equals(tag)) {
            return new FocusDecision(FocusAction.NONE, sequenceNumber, null, 12);
        }
        paused = false;
        pickerPath = null;
        worker = null;
        deadline = 0L;
        sequenceNumber++;
        return new FocusDecision(FocusAction.RESUME, sequenceNumber, "filePickerClosed", 0L);
    }

    /** Ends the call's focus with the reason; the decision asks to end the call. */
    public synchronized FocusDecision finish(String reason) {
        stopped = true;
        paused = false;
        pickerPath = null;
        worker = null;
        sequenceNumber++;
        return new FocusDecision(FocusAction.STOP, sequenceNumber, reason, 0L);
    }

    public synchronized void stop() {
        stopped = true;
    }
}
