package unnamed;

import android.app.job.JobScheduler;

/**
 * Decides whether measurement data may be uploaded by a background job. Uploading would send data
 * off the device, which this build never does, so a device with a job scheduler answers
 * NOT_ENABLED and one without answers NO_JOB_SCHEDULER; ELIGIBLE is never given.
 */
public final class UploadScheduler extends BaseLogHandler {
    public static final int NOT_ENABLED = 1;
    public static final int ELIGIBLE = 2;
    public static final int NO_JOB_SCHEDULER = 3;

    public final JobScheduler jobScheduler;
    public volatile long delayMillis;

    public UploadScheduler(AppMeasurementRuntime owner) {
        super(owner);
        this.jobScheduler = owner.appContext.getSystemService(JobScheduler.class);
        this.delayMillis = (Long) Flags.uploadFlag.get(null);
    }

    public int getEligibility() {
        return this.jobScheduler == null ? NO_JOB_SCHEDULER : NOT_ENABLED;
    }

    /** Upload job ids start here; the id is fixed per package. */
    public int getBaseJobId() {
        return ("measurement-upload:" + this.owner.appContext.getPackageName()).hashCode();
    }

    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public DiagLogger getDiagLogger() {
        return this.owner.logger;
    }
}
