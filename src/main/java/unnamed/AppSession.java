package unnamed;

/**
 * Whether the app is in front: MainActivity is resumed and not yet stopped, as AssistantRuntime
 * tracks it. Private media open only then.
 */
public final class AppSession {

    private AppSession() {
    }

    public static boolean isForeground() {
        return AssistantRuntime.isActivityOpen();
    }
}
