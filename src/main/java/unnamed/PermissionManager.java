package unnamed;

/**
 * ChannelUtils under the name the assistant runtime uses: appContext and hasSessionAccessNotice are
 * ChannelUtils' own static members.
 */
public abstract class PermissionManager extends ChannelUtils {
}
