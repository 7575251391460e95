package unnamed;

/**
 * ActiveCall under the name the activity uses for a live call it asked the microphone permission
 * for.
 */
public class PermissionState extends ActiveCall {
    public PermissionState(BusinessSession session, String sessionKey, boolean backgroundCalls, boolean backgroundTasks, boolean overlay) {
        super(session, sessionKey, backgroundCalls, backgroundTasks, overlay);
    }
}
