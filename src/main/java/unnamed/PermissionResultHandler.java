package unnamed;

import com.belnolia.belnolia_crm.MainActivity;

/**
 * Runs once the microphone permission for a voice capture is granted: starts the capture
 * captureId with the call's mode and maxSeconds and answers result (BackgroundOperation kind 3).
 */
public final class PermissionResultHandler implements Task {
    public final MainActivity activity;
    public final String captureId;
    public final MethodResult result;
    public final ArgumentMap call;

    public PermissionResultHandler(MainActivity activity, String captureId, MethodResult result, ArgumentMap call) {
        this.activity = activity;
        this.captureId = captureId;
        this.result = result;
        this.call = call;
    }

    @Override
    public final Object run() {
        return new BackgroundOperation(captureId, activity, result, call, 3).run();
    }
}
