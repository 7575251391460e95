package unnamed;

/** Visitor handed to FollowUpReminders.handleAccessibilityNode with each node; callers use no member of it. */
public interface NodeCallback {
}
