package unnamed;

/**
 * The final state of a job whose result is an incomplete state (IncompleteStateBox), so that the
 * result is not taken for the job's own state.
 */
public final class Boxed {
    public final Payload payload;

    public Boxed(Payload payload) {
        this.payload = payload;
    }
}
