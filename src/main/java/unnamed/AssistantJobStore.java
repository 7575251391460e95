package unnamed;

/**
 * The assistant job ledger (AssistantJobs) under the name some callers reach it by.
 */
public final class AssistantJobStore {
    public static final AssistantJobs instance = AssistantJobs.INSTANCE;

    private AssistantJobStore() {
    }
}
