package unnamed;

import java.util.Map;

/**
 * The bound reference AssistantRuntime::emit (a FunctionReference of arity 2): invoking it sends
 * the event and its payload to Dart. It is the bridge a LiveVoiceCallManager emits through. kind
 * and variant are the merged-class numbers callers pass (0).
 */
public final class TwoArgReference extends FunctionReference implements Function2, NativeBridge {
    public final int variant;

    public TwoArgReference(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind, int variant) {
        super(arity, receiver, owner, name, signature, flags, kind);
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object event, Object payload) {
        AssistantRuntime.emit((String) event, (Map) payload);
        return Unit.INSTANCE;
    }

    @Override
    public final void emit(String event, Map payload) {
        invoke(event, payload);
    }
}
