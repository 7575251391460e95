package unnamed;

/** Target of TaskRunnable kind 20: when enabled gives true, the process is ended so flags reload on restart. */
public final class ProcessReaperTask {
    public final ConfigFlag enabled;

    public ProcessReaperTask(ConfigFlag enabled) {
        this.enabled = enabled;
    }
}
