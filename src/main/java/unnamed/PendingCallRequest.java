package unnamed;

/**
 * A background live call handed to CrmLiveCallService: its request id and the callback told once
 * whether the service took it (null) or could not (the failure).
 */
public final class PendingCallRequest {
    public final String requestId;
    public final FrameHandler onStarted;

    public PendingCallRequest(String requestId, FrameHandler onStarted) {
        this.requestId = requestId;
        this.onStarted = onStarted;
    }
}
