package unnamed;

/**
 * What a focus change asks of a live call, in the order LiveVoiceCallManager.dispatchAction
 * relies on: nothing, pause with a resume deadline, resume, end the call.
 */
public enum FocusAction {
    NONE,
    PAUSE,
    RESUME,
    STOP
}
