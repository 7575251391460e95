package unnamed;

import android.app.Activity;

import com.belnolia.belnolia_crm.CrmLiveCallService;
import com.belnolia.belnolia_crm.CrmMediaViewerActivity;

/**
 * Main-thread follow-ups. Kind 0 runs 1.5 s after the last assistant work ended and releases the
 * assistant runtime (engine, channel, voice and live-call objects) if still nothing needs it.
 * Kind 1 runs after an incoming call was screened: an ongoing live voice call, recording and
 * speech are ended. Kind 3 runs after the account changed or a previewed file was removed: the
 * open media viewer checks its access again and closes only when what it shows is no longer allowed.
 */
public final class CleanupRunnable implements Runnable {
    public final int kind;

    public CleanupRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // Anything that started during the delay keeps the runtime alive.
                if (AssistantRuntime.activityRef.get() != null || !AssistantRuntime.pendingJobs.isEmpty() || AssistantRuntime.wakeRequested || CrmLiveCallService.activeService != null) {
                    return;
                }
                synchronized (CrmLiveCallService.lock) {
                    if (CrmLiveCallService.pendingRequest != null) {
                        return;
                    }
                }
                if (AssistantRuntime.engine == null) {
                    return;
                }
                // Voice capture and speech end first; then the engine and the objects built with it
                // are let go, and the next ensureEngine starts a fresh one.
                AssistantRuntime.shutdown("idle");
                AssistantRuntime.engine = null;
                AssistantRuntime.nativeChannel = null;
                AssistantRuntime.eventBridge = null;
                AssistantRuntime.runtime = null;
                CallerCardHelper.cachedCard = null;
                CallerCardController.listener = null;
                return;
            }
            case 1: {
                // Set only while the assistant engine exists; without it nothing is running.
                CrmCallbackTask incomingCall = CallerCardHelper.cachedCard;
                if (incomingCall != null) {
                    incomingCall.run();
                }
                return;
            }
            default: {
                Activity viewer = MediaOpener.activeViewer.get();
                if (viewer instanceof CrmMediaViewerActivity) {
                    ((CrmMediaViewerActivity) viewer).verifyAccess();
                }
            }
        }
    }
}
