package unnamed;

import com.belnolia.belnolia_crm.CrmLiveCallService;

/**
 * Runs 5 s after a background live call was handed to CrmLiveCallService. If the service has not
 * taken that exact request by then, the request is withdrawn and its onStarted callback gets the
 * failure.
 */
public final class DelayedCheck implements Runnable {
    public final FrameHandler onStarted;
    public final int kind;
    public final PendingCallRequest pending;

    public DelayedCheck(FrameHandler onStarted, int kind, PendingCallRequest pending) {
        this.onStarted = onStarted;
        this.kind = kind;
        this.pending = pending;
    }

    @Override
    public final void run() {
        synchronized (CrmLiveCallService.lock) {
            if (CrmLiveCallService.pendingRequest != pending) {
                return;
            }
            CrmLiveCallService.pendingRequest = null;
        }
        onStarted.invoke(new IllegalStateException("Android could not start the background call. Keep the app open and try again."));
    }
}
