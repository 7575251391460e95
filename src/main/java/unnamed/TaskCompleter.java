package unnamed;

/** Name of {@link TaskListener} that schedulers receive (ScheduledSubmitter, Scheduler). */
public interface TaskCompleter extends TaskListener {
}
