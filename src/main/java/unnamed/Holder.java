package unnamed;

/**
 * A continuation (Continuation): getValue is its context, and setValue resumes it with a result, a
 * plain value for success or a FailedResult for failure.
 */
public interface Holder {
    JobOwner getValue();

    void setValue(Object result);

    /** The context of this continuation; the same as getValue. */
    default JobOwner getContext() {
        return getValue();
    }
}
