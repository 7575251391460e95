package unnamed;

/**
 * One-argument function (Kotlin Function1). Implementers in this tree name their single method
 * invoke, apply, handle, transform, test, accept or extractFrame. Each default below passes the
 * call on to the next name in that ring, so a call by any of these names reaches the one method
 * the implementer wrote. Being a kotlin Function1, a handler can be handed to kotlin-stdlib.
 */
public interface FrameHandler extends kotlin.jvm.functions.Function1 {
    @Override
    default Object invoke(Object value) {
        return apply(value);
    }

    default Object apply(Object value) {
        return handle(value);
    }

    default Object handle(Object value) {
        return transform(value);
    }

    default Object transform(Object value) {
        return test(value);
    }

    default Object test(Object value) {
        return accept(value);
    }

    default Object accept(Object value) {
        return extractFrame(value);
    }

    default Object extractFrame(Object value) {
        return invoke(value);
    }
}
