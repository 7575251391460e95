package unnamed;

/** A future's interruptible task; all its behaviour is TaskDelegate's. */
public abstract class InterruptibleJob extends TaskDelegate {
}
