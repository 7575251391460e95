/*
 * A coroutine step that reports whether a stored result is a success. g builds a fresh instance
 * through j, holding the completion and the subject, then runs m on it. m passes its input to
 * throwOnFailure and returns false when the subject is a Failure, true otherwise.
 */
package unnamed;

public final class SuspendInstanceCheck extends ContinuationBase implements SuspendFunction2 {
    public Object subject;

    @Override
    public final Object g(Object p1, Object p2) {
        return ((SuspendInstanceCheck) j((Holder) p2,
                (SuspendResult) p1)).m(UnitObject.a);
    }

    @Override
    public final Holder j(final Holder completion, final Object subject) {
        // Each call gets its own instance, so one invocation's subject is never seen by another.
        final SuspendInstanceCheck suspendInstanceCheck = new SuspendInstanceCheck(2,
                completion);
        suspendInstanceCheck.subject = subject;
        return suspendInstanceCheck;
    }

    @Override
    public final Object m(final Object o) {
        MapUtils.throwOnFailure(o);
        // The boolean is autoboxed, because m returns Object.
        return !((SuspendResult) subject instanceof Failure);
    }

    public SuspendInstanceCheck(int id,
                                Holder completion) {
        super(id, completion);
    }
}
