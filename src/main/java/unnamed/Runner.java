package unnamed;

/**
 * Work that TaskRunnable (kind 10) runs.
 */
public interface Runner {
    void execute();
}
