package unnamed;

/** Target of TaskRunnable kind 13, which logs that a client upload job finished. */
public final class SchedulerHolder {
    public final UploadScheduler scheduler;

    public SchedulerHolder(UploadScheduler scheduler) {
        this.scheduler = scheduler;
    }
}
