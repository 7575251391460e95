package unnamed;

/**
 * CallHandler under the name FollowUpReminders implements it by; it adds nothing.
 */
public interface ValueCodec extends CallHandler {
}
