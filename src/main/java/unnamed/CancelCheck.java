package unnamed;

/**
 * Function taking no argument (Kotlin Function0), e.g. a cancellation check or deferred work.
 * Implementers in this tree name their single method run, call, invoke, dispatch,
 * createExtension or a. Each default passes the call on to the next name in that ring, so a call
 * by any of these names reaches the one method the implementer wrote. Being a kotlin Function0,
 * it can be handed to kotlin-stdlib. Action is the same thing under another name and extends
 * this one.
 */
public interface CancelCheck extends kotlin.jvm.functions.Function0 {
    default Object run() {
        return call();
    }

    default Object call() {
        return invoke();
    }

    @Override
    default Object invoke() {
        return dispatch();
    }

    default Object dispatch() {
        return createExtension();
    }

    default Object createExtension() {
        return a();
    }

    default Object a() {
        return run();
    }
}
