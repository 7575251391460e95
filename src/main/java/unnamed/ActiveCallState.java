package unnamed;

/**
 * ActiveCall under the name LiveVoiceCallManager and its audio workers use; the manager creates
 * it in startCall.
 */
public final class ActiveCallState extends PermissionState {
    public ActiveCallState(BusinessSession session, String sessionKey, boolean backgroundCalls, boolean backgroundTasks, boolean overlay) {
        super(session, sessionKey, backgroundCalls, backgroundTasks, overlay);
    }
}
