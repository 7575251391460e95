package unnamed;

import java.util.Map;

/**
 * Sends a voice event and its payload to Dart (AssistantRuntime.emit); apply and send are the
 * names the voice controller calls it by. kind is the merged-class number callers pass (5).
 */
public final class OpDispatcher implements Function2 {
    public final int kind;

    public OpDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object event, Object payload) {
        AssistantRuntime.emit((String) event, (Map) payload);
        return Unit.INSTANCE;
    }

    public final void apply(String event, Map payload) {
        invoke(event, payload);
    }

    public final void send(String event, Map payload) {
        invoke(event, payload);
    }
}
