package unnamed;

import com.belnolia.belnolia_crm.MainActivity;

import java.util.Collections;

/**
 * Sink of ConnectivityMonitor: called on the main thread with the new validated-internet state
 * each time it changes, and tells Dart as the event "connectivityChanged" {online}.
 */
public final class ConnectivityListener implements FrameHandler {
    public final MainActivity activity;
    public final int kind;

    public ConnectivityListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object connected) {
        AssistantRuntime.emit("connectivityChanged", Collections.singletonMap("online", connected));
        return Unit.INSTANCE;
    }
}
