/*
 * Turns a beta-update error code into a user-facing message while keeping the raw code in
 * errorCode, so callers can branch on the code and still show getMessage().
 */
package unnamed;

public final class BetaUpdateException extends IllegalStateException {
	
	/**
	 * Holds the code exactly as passed, even when it fell to the default message, so it may match
	 * none of the cases.
	 */
	public final String errorCode;
	
	/**
	 * Each known code maps to a fixed sentence, and any other code, including a new or misspelled
	 * one, gets the generic connection message from the default branch. A null code makes the
	 * switch throw NullPointerException.
	 */
	private static String messageFor(String code) {
		switch (code) {
			case "cancelled":
				return "Beta download cancelled. Nothing was installed.";
			case "verification_failed":
				return "The beta file could not be verified. Nothing was installed.";
			case "installer_unavailable":
				return "Android could not open the installer. Review the update and try again.";
			case "invalid_review":
				return "Review this beta update before continuing.";
			case "space_required":
				return "There is not enough free space for this beta update.";
			case "review_expired":
				return "This update review expired. Check for updates again.";
			case "scope_changed":
				return "The account, business or app state changed. Review the update again.";
			case "not_compatible":
				return "This beta is not a newer compatible version of this app.";
			case "try_later":
				return "Wait a moment before checking this beta again.";
			case "metadata_unavailable":
				return "Verified beta download details are not available yet. Open the Beta page.";
			case "approval_required":
				return "Current beta approval and sign-in are required. Review the Beta page.";
			case "candidate_unavailable":
				return "This private beta is no longer available. Check for updates again.";
			case "busy":
				return "An update is already being prepared. Wait or cancel it first.";
			default:
				return "The beta download could not finish. Check your connection and review it again.";
		}
	}
	
	public BetaUpdateException(String code) {
		super(messageFor(code));
		this.errorCode = code;
	}
}
