package unnamed;

import com.belnolia.belnolia_crm.MainActivity;

/**
 * Runs once the microphone permission for wake listening is granted: starts wake listening for
 * request and answers result (MainActivity.enableWakeListening). kind is the merged-class number
 * callers pass (1).
 */
public final class WakeStartTask implements Task {
    public final MainActivity activity;
    public final StartRequest request;
    public final MethodResult result;
    public final int kind;

    public WakeStartTask(MainActivity activity, StartRequest request, MethodResult result, int kind) {
        this.activity = activity;
        this.request = request;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final Object run() {
        MainActivity.enableWakeListening(activity, request, result);
        return Unit.INSTANCE;
    }
}
