package unnamed;

import com.belnolia.belnolia_crm.MainActivity;

/**
 * Answers the start of a background live call once the call runs, as (value, error): the same
 * reply as a foreground start, so it hands both to a ResultTask of kind 3.
 */
public final class CallStarter implements Function2 {
    public final ResultTask reply;
    public final int kind;

    public CallStarter(MainActivity activity, ChannelReplyResult result, int kind) {
        this.reply = new ResultTask(activity, result, 3);
        this.kind = kind;
    }

    public final void complete(Object value, Exception error) {
        reply.complete(value, error);
    }

    @Override
    public final Object invoke(Object value, Object error) {
        return reply.invoke(value, error);
    }
}
