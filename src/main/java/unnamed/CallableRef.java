package unnamed;

/**
 * Holds the receiver marker of a callable reference that is bound to no object.
 */
public final class CallableRef {
    /** Kotlin's own marker (CallableReference.NO_RECEIVER). */
    public static final Object NO_RECEIVER = kotlin.jvm.internal.CallableReference.NO_RECEIVER;

    private CallableRef() {
    }
}
