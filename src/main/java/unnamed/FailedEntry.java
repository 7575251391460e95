package unnamed;

/** A trace entry that stands for something that failed; getError gives why. */
public interface FailedEntry {
    Exception getError();
}
