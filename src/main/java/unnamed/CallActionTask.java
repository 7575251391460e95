/*
 * Runs one call action, chosen by kind, against the live call named by callId. Kinds 0 and 2 open
 * the call screen in "open" mode. Kind 1 flips the call's mute state through the assistant runtime
 * and redraws the overlay. Every other kind opens the screen in "review_listen_only" mode.
 */
package unnamed;

import com.belnolia.belnolia_crm.CrmLiveCallService;

public final class CallActionTask implements Task {

    public final int kind;

    public final CrmLiveCallService service;

    public final String callId;

    public CallActionTask(CrmLiveCallService service, String callId, int kind) {
        this.kind = kind;
        this.service = service;
        this.callId = callId;
    }

    @Override
    public final Object run() {
        switch (this.kind) {
            case 0: {
                Object lock = CrmLiveCallService.lock;
                this.service.startCallActivity(this.callId, "open");
                return Unit.INSTANCE;
            }
            case 1: {
                Object lock = CrmLiveCallService.lock;
                try {
                    AssistantRuntime runtime = AssistantRuntime.INSTANCE;
                    LiveVoiceCallManager manager = AssistantRuntime.requireRuntime();
                    // Reads the current mute flag and writes its inverse, so a muted call becomes
                    // unmuted and an unmuted one becomes muted.
                    manager.setMuted(this.callId, !manager.isMuted(this.callId));
                    // The overlay is redrawn only after setMuted returns; if any call in this
                    // block throws, the Throwable is swallowed and the overlay keeps its old
                    // state.
                    this.service.updateOverlay();
                } catch (Throwable ex) {
                    // Failures while toggling mute are ignored.
                }
                return Unit.INSTANCE;
            }
            case 2: {
                Object lock = CrmLiveCallService.lock;
                this.service.startCallActivity(this.callId, "open");
                return Unit.INSTANCE;
            }
            default: {
                Object lock = CrmLiveCallService.lock;
                this.service.startCallActivity(this.callId, "review_listen_only");
                return Unit.INSTANCE;
            }
        }
    }
}
