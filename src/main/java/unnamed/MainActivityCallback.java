/*
 * Packs several small callbacks into one FrameHandler. The constructor used sets kind and decides
 * which objects fill the four Object slots, and handle casts them back to the types that kind
 * expects. The permission branch and the background-call branch reply through an error replier or
 * a channel result. The permission branch clears MainActivity's pending voice request whenever a
 * RECORD_AUDIO permission cannot be used. Every branch returns Unit.INSTANCE, so callers get no
 * value from handle.
 */
package unnamed;

import com.belnolia.belnolia_crm.MainActivity;

public final class MainActivityCallback implements FrameHandler {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Kind 0 pairs each flag with a builder: booleanBox guards stringBuilderBox, held in slots
     * first and third, and booleanBox2 guards stringBuilderBox2, held in slots second and fourth.
     */
    public MainActivityCallback(BooleanBox booleanBox, StringBuilderBox stringBuilderBox, BooleanBox booleanBox2, StringBuilderBox stringBuilderBox2) {
        this.kind = 0;
        this.first = booleanBox;
        this.third = stringBuilderBox;
        this.second = booleanBox2;
        this.fourth = stringBuilderBox2;
    }

    /**
     * For kind 1 the slots expect a Task, a permission name, the activity and an error replier.
     * For other kinds they expect a LiveVoiceCallManager, an ActiveCallState, the activity and a
     * channel reply result.
     */
    public MainActivityCallback(Object first, Object second, MainActivity mainActivity, ErrorReplier errorReplier, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = mainActivity;
        this.fourth = errorReplier;
    }

    @Override // unnamed.FrameHandler
    public final Object handle(Object argument) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        // 0: appends text to the enabled builders, 1: permission result, otherwise: background call start result
        switch (kind) {
            case 0:
                BooleanBox booleanBox = (BooleanBox) first;
                StringBuilderBox stringBuilderBox = (StringBuilderBox) third;
                BooleanBox booleanBox2 = (BooleanBox) second;
                StringBuilderBox stringBuilderBox2 = (StringBuilderBox) fourth;
                String text = (String) argument;
                // getClass() rejects a null string with NullPointerException.
                text.getClass();
                // Example: flags true and false grow only the first builder; if both are true, the
                // same text is appended to both.
                if (booleanBox.value) {
                    ((StringBuilder) stringBuilderBox.value).append(text);
                }
                if (booleanBox2.value) {
                    ((StringBuilder) stringBuilderBox2.value).append(text);
                }
                return unit;
            case 1:
                Task task = (Task) first;
                String permission = (String) second;
                MainActivity mainActivity = (MainActivity) third;
                ErrorReplier errorReplier = (ErrorReplier) fourth;
                boolean granted = ((Boolean) argument).booleanValue();
                int classInit = MainActivity.classInitMarker;
                if (granted) {
                    try {
                        task.run();
                    } catch (Exception e) {
                        // When the task fails after RECORD_AUDIO was granted, the pending voice
                        // request is cleared, so it does not stay pending after the failure.
                        if (permission.equals("android.permission.RECORD_AUDIO")) {
                            mainActivity.pendingVoiceRequestId = null;
                        }
                        MainActivity.replyWithError(errorReplier, e);
                    }
                } else {
                    if (permission.equals("android.permission.RECORD_AUDIO")) {
                        mainActivity.pendingVoiceRequestId = null;
                    }
                    // On denial the task never runs, and the caller receives the PERMISSION_DENIED
                    // code.
                    errorReplier.error("PERMISSION_DENIED", "Permission was not granted. You can enable it in Android app settings.", null);
                }
                return unit;
            default:
                LiveVoiceCallManager liveVoiceCallManager = (LiveVoiceCallManager) first;
                ActiveCallState activeCallState = (ActiveCallState) second;
                MainActivity mainActivity2 = (MainActivity) third;
                ChannelReplyResult resultCallback3 = (ChannelReplyResult) fourth;
                Exception error = (Exception) argument;
                int classInit2 = MainActivity.classInitMarker;
                // A non-null error means the call did not start. The manager is told with the
                // error's message, or with a fallback text when the message is null, and then the
                // channel is answered with the error.
                if (error != null) {
                    String message = error.getMessage();
                    liveVoiceCallManager.onPermissionDenied(activeCallState, message == null ? "Background call could not start." : message);
                    MainActivity.replyWithError(resultCallback3, error);
                } else {
                    // On success, the call start is handed to the manager's executor instead of
                    // running inline, with a CallStarter that wraps the activity and the reply.
                    CallStarter callStarter = new CallStarter(mainActivity2, resultCallback3, 4);
                    liveVoiceCallManager.executor.execute(new CardRunnable(9, liveVoiceCallManager, activeCallState, callStarter));
                }
                return unit;
        }
    }
}
