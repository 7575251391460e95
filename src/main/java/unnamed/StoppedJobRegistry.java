package unnamed;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The assistant jobs that were told to stop, each with its reason, until they are finished.
 * Marking jobs stopped also moves the generation, so state changes queued before the stop are
 * refused. All access is under this object's monitor.
 */
public final class StoppedJobRegistry extends JobStore {
    public final LinkedHashMap stopped = new LinkedHashMap();

    public synchronized void markStopped(List jobIds, String reason) {
        for (Object jobId : jobIds) {
            stopped.put(jobId, reason);
        }
        generation++;
    }

    /** Same as markStopped. */
    public void failJobs(List jobIds, String reason) {
        markStopped(jobIds, reason);
    }

    /** The reason the job was stopped with, or null when it was not stopped. */
    public synchronized String stopReason(String jobId) {
        return (String) stopped.get(jobId);
    }

    /** Same as stopReason. */
    public String lookup(String jobId) {
        return stopReason(jobId);
    }
}
