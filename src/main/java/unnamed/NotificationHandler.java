package unnamed;

import android.content.Context;

import org.json.JSONException;

/**
 * The live-call manager under the name the activity uses, with the activity's names for its
 * steps. AssistantRuntime creates the one instance (runtime, liveCallController).
 */
public final class NotificationHandler extends LiveVoiceCallManager {
    public NotificationHandler(Context context, NativeBridge bridge, kotlin.jvm.functions.Function3 acknowledgedEmitter) {
        super(context, bridge, acknowledgedEmitter);
    }

    /** True while a call is held and its registry token is still the active one. */
    public final boolean hasActiveCall() {
        ActiveCallState call = activeCall;
        return call != null && businessRegistry.isActive(call.session);
    }

    /** True while the held call is active and its audio is up. */
    public final boolean isReady() {
        ActiveCallState call = activeCall;
        return hasActiveCall() && call.connected;
    }

    /** True while the call for requestId was opened and has not started its audio yet. */
    public final boolean isRequestPending(String requestId) {
        ActiveCallState call = activeCall;
        return isActiveCall(requestId) && call != null && !call.connected && !call.launched.get();
    }

    /** True while call is the held call and still active. */
    public final boolean isCurrent(PermissionState call) {
        return activeCall == call && businessRegistry.isActive(call.session);
    }

    /** Opens the call for requestId (startCall). */
    public final PermissionState requestFor(String requestId) {
        try {
            return startCall(requestId);
        } catch (JSONException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Throws unless call may still go on (ensureCanStart). */
    public final void checkCall(PermissionState call) {
        try {
            ensureCanStart((ActiveCallState) call);
        } catch (JSONException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Fails a call that could not start (onPermissionDenied). */
    public final void fail(PermissionState call, String message) {
        onPermissionDenied((ActiveCallState) call, message);
    }

    /**
     * Carries out a focus decision (dispatchAction); guard, when given, hears when the call is
     * paused (null) or why it could not be (the failure). A decision that changes nothing
     * completes guard at once.
     */
    public final void applyFocus(PermissionState call, FocusDecision decision, FrameHandler guard) {
        if (decision.action == FocusAction.NONE) {
            if (guard != null) {
                guard.invoke(null);
            }
            return;
        }
        dispatchAction((ActiveCallState) call, decision, guard);
    }

    /** Drops the PCM still waiting for the speaker (flushPlayback). */
    public final void clearPlayback(String requestId) {
        flushPlayback(requestId);
    }
}
