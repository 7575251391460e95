/*
 * Turns an upload eligibility code into its constant's name for logs. Any code other than the
 * three constants matched in nameOf gives "UNKNOWN" instead of failing.
 */
package unnamed;

/** Names of the upload eligibility codes of {@link UploadScheduler#getEligibility()}. */
public final class EligibilityText {
    private EligibilityText() {
    }

    public static String nameOf(int eligibility) {
        switch (eligibility) {
            case UploadScheduler.NOT_ENABLED:
                return "NOT_ENABLED";
            case UploadScheduler.ELIGIBLE:
                return "ELIGIBLE";
            case UploadScheduler.NO_JOB_SCHEDULER:
                return "NO_JOB_SCHEDULER";
            default:
                return "UNKNOWN";
        }
    }
}
