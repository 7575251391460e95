package unnamed;

/** Name of {@link Scheduler} implemented by ScheduledSubmitter. */
public interface DelayedScheduler extends Scheduler {
}
