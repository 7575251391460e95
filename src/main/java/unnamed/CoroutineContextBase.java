package unnamed;

/**
 * Coroutine context under its obfuscated name; the same thing as JobOwner, with plus staying a uc.
 */
public interface CoroutineContextBase extends JobOwner {
    @Override
    CoroutineContextBase plus(JobOwner context);
}
