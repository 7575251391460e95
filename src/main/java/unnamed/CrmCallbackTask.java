/*
 * Gathers several small callbacks of the assistant runtime into one Task, chosen by the integer
 * kind given at construction, and call runs the matching branch. The branches refresh the
 * assistant service and post pending work, pass an incoming-call interruption on to a kind 6 task,
 * emit a caller-drafts event, schedule a delayed cleanup once nothing is active, tear down the
 * live call, recording and speech, create a main-looper Handler, clear cloud setup and the caller
 * card, or build the device public key as a JSON Web Key map. Kinds 0 to 6 and 8 return
 * Unit.INSTANCE, kind 7 returns a Handler and the default returns a Map.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.belnolia.belnolia_crm.CrmAssistantService;
import com.belnolia.belnolia_crm.CrmLiveCallService;
import com.belnolia.belnolia_crm.MainActivity;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;

public final class CrmCallbackTask implements Task {

    /**
     * Selects the branch in call; values 0 to 8 have their own cases and any other value builds
     * the device key map.
     */
    public final int kind;

    public CrmCallbackTask(int kind) {
        this.kind = kind;
    }

    /**
     * Runs the task as a change notification; the caller card listener is kind 4, which tells
     * Dart that caller drafts changed.
     */
    public final void notifyChanged() {
        call();
    }

    @Override
    public final Object call() {
        int kind = this.kind;
        boolean hasPendingCall = true;
        switch (kind) {
            case 0:
                // Kinds 0 and 1 do the same work: refresh the service if its reference is still
                // set, then post pending work in either case.
                CrmAssistantService crmAssistantService = (CrmAssistantService) AssistantRuntime.serviceRef.get();
                if (crmAssistantService != null) {
                    crmAssistantService.refresh();
                }
                AssistantRuntime.postPendingWork();
                return Unit.INSTANCE;
            case 1:
                CrmAssistantService crmAssistantService2 = (CrmAssistantService) AssistantRuntime.serviceRef.get();
                if (crmAssistantService2 != null) {
                    crmAssistantService2.refresh();
                }
                AssistantRuntime.postPendingWork();
                return Unit.INSTANCE;
            case 2:
                AssistantRuntime.postPendingWork();
                return Unit.INSTANCE;
            case 3:
                // Kind 3 stops nothing itself; it hands a kind 6 task to
                // AssistantRuntime.runOnMain, so the teardown runs through that call.
                AssistantRuntime.runOnMain(new CrmCallbackTask(6));
                return Unit.INSTANCE;
            case 4:
                AssistantRuntime.emitEvent("callerDraftsChanged", Constants.EMPTY_MAP);
                return Unit.INSTANCE;
            case 5:
                Unit unit = Unit.INSTANCE;
                // Cleanup is considered only when there is no activity, no pending job and no wake
                // request; the live call service must then also be inactive and have no pending
                // request, which is read under its lock.
                if (AssistantRuntime.activityRef.get() == null && AssistantRuntime.pendingJobs.isEmpty() && !AssistantRuntime.wakeRequested) {
                    Object lock = CrmLiveCallService.lock;
                    if (CrmLiveCallService.activeService == null) {
                        synchronized (CrmLiveCallService.lock) {
                            if (CrmLiveCallService.pendingRequest == null) {
                                hasPendingCall = false;
                            }
                        }
                        // nothing is active any more, so schedule the cleanup
                        if (!hasPendingCall) {
                            AssistantRuntime.mainHandler.postDelayed(new CleanupRunnable(0), 1500L);
                        }
                    }
                }
                return unit;
            case 6:
                LiveVoiceCallManager liveVoiceCallManager = AssistantRuntime.runtime;
                if (liveVoiceCallManager != null) {
                    // Kind 6 ends the live call and stops recording, both with the reason
                    // incomingCall, cancels speech, and cancels any recording the activity holds,
                    // marking it as interrupted.
                    LiveVoiceCallManager.endCall$default(liveVoiceCallManager, null, "incomingCall", null, 5);
                }
                VoiceController voiceController = AssistantRuntime.eventBridge;
                if (voiceController != null) {
                    VoiceController.stopRecording$default(voiceController, null, "incomingCall", 1);
                }
                VoiceController voiceController2 = AssistantRuntime.eventBridge;
                if (voiceController2 != null) {
                    voiceController2.cancelSpeech();
                }
                MainActivity mainActivity = (MainActivity) AssistantRuntime.activityRef.get();
                if (mainActivity != null && mainActivity.recorder != null) {
                    mainActivity.cancelRecording();
                    mainActivity.recordingInterrupted = true;
                }
                return Unit.INSTANCE;
            case 7:
                // Kind 7 builds a Handler bound to the main looper and returns it instead of Unit.
                return new Handler(Looper.getMainLooper());
            case 8:
                CloudAccountManager.kind10.clearSetup(null);
                OverlayState overlayState = CallerCardController.activeCard;
                CallerCardController.dismissForWorkspace(null);
                return Unit.INSTANCE;
            default:
                // device public key as a JSON Web Key
                int requestCode = MainActivity.requestCode;
                Pair[] pairs = new Pair[4];
                // Fetches or creates the device key pair under a fixed alias and takes the public
                // key from its certificate; the cast that follows expects an elliptic-curve key.
                PublicKey publicKey = CloudAccountManager.kind5.getOrCreateKeyPair("crm.circle.cloud.device.v1").getCertificate().getPublicKey();
                ECPublicKey key = (ECPublicKey) publicKey;
                pairs[0] = new Pair("kty", "EC");
                pairs[1] = new Pair("crv", "P-256");
                BigInteger affineX = key.getW().getAffineX();
                // Both affine coordinates go through CloudAccountManager.encodeCoordinate before
                // being stored as x and y, so for any kind above 8 the result is a map with kty,
                // crv, x and y.
                pairs[2] = new Pair("x", CloudAccountManager.encodeCoordinate(affineX));
                BigInteger affineY = key.getW().getAffineY();
                pairs[3] = new Pair("y", CloudAccountManager.encodeCoordinate(affineY));
                return MapUtils.toMap(pairs);
        }
    }
}
