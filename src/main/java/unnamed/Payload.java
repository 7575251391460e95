package unnamed;

/**
 * An incomplete job state as a value: a job whose result is itself such a state keeps it in a
 * Boxed, and Pairs.unwrapPayload takes it out again.
 */
public interface Payload {
}
