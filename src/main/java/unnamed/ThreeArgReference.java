package unnamed;

import java.util.Map;

/**
 * The bound reference AssistantRuntime::emitAcknowledged (a FunctionReference of arity 3):
 * invoking it sends the event and payload to Dart and passes Dart's acknowledgement to the
 * callback. kind is the merged-class number callers pass (0).
 */
public final class ThreeArgReference extends FunctionReference implements kotlin.jvm.functions.Function3 {

    public ThreeArgReference(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags, kind);
    }

    @Override
    public final Object invoke(Object event, Object payload, Object onAcknowledged) {
        AssistantRuntime.emitAcknowledged((String) event, (Map) payload, (kotlin.jvm.functions.Function1) onAcknowledged);
        return Unit.INSTANCE;
    }
}
