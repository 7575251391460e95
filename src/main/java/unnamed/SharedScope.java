package unnamed;

/**
 * Scope kept in ChannelUtils.defaultScope.
 */
public final class SharedScope {
}
