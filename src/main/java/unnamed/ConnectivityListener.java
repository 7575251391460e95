package unnamed;

import com.belnolia.belnolia_crm.MainActivity;

/**
 * Sink of ConnectivityMonitor, called on the main thread with the new validated-internet state.
 * Nothing starts the monitor (MainActivity.deferredServiceLazy is never read and its network
 * callback is never registered), and no job waits for a connectivity event: Dart asks
 * internetAvailable instead. So the state is handed on to no one.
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
        return Unit.INSTANCE;
    }
}
