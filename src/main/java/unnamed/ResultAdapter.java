package unnamed;

/**
 * Answers a method call with null once the live call it asked to end has ended (a
 * LiveVoiceCallManager.finishCall listener).
 */
public final class ResultAdapter implements CancelCheck {
    public final ChannelReplyResult result;
    public final int kind;

    public ResultAdapter(ChannelReplyResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final Object run() {
        result.success(null);
        return Unit.INSTANCE;
    }
}
