package unnamed;

/**
 * Key of the job element (Job.Key): every job is stored under JOB.
 */
public final class JobKeys implements ContextKey {
    public static final JobKeys JOB = new JobKeys();

    private JobKeys() {
    }

    @Override
    public final String toString() {
        return "Job";
    }
}
