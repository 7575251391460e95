package unnamed;

import java.util.Collections;

/**
 * App events for the Dart side, e.g. "workspaceReset".
 */
public final class AppEvents {
    private AppEvents() {
    }

    /** Sends the event with no details through AssistantRuntime.emit. */
    public static void emit(String event) {
        AssistantRuntime.emit(event, Collections.emptyMap());
    }
}
