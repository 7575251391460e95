package unnamed;

/**
 * Coroutine context under another name; the same thing as JobOwner, with plus staying a
 * CoroutineContextBase.
 */
public interface CoroutineContextBase extends JobOwner {
    @Override
    CoroutineContextBase plus(JobOwner context);
}
