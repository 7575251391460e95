package unnamed;

/**
 * ChannelUtils under the name the assistant runtime uses: appContext and hasCloudSession are
 * ChannelUtils' own static members.
 */
public abstract class PermissionManager extends ChannelUtils {
}
