package unnamed;

/**
 * Two-argument function (Kotlin Function2). Implementers name their method invoke, or g (the
 * suspend lambdas); each default passes the call to the other name, so either name reaches the
 * method the implementer wrote. Being a kotlin Function2, it can be handed to kotlin-stdlib.
 */
public interface Function2 extends kotlin.jvm.functions.Function2 {
    @Override
    default Object invoke(Object first, Object second) {
        return g(first, second);
    }

    default Object g(Object first, Object second) {
        return invoke(first, second);
    }
}
