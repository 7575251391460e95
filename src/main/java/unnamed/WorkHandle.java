package unnamed;

/**
 * A job under another name; the same thing as CoroutineJob.
 */
public interface WorkHandle extends CoroutineJob {
}
