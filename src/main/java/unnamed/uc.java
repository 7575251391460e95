package unnamed;

/**
 * Coroutine context under its obfuscated name; the same thing as JobOwner, with plus staying a uc.
 */
public interface uc extends JobOwner {
    @Override
    uc plus(JobOwner context);
}
