/*
 * Builds a HandlerChannel on the given messenger named "flutter/settings" with
 * CloudAccountManager.kind13, plus a separate HandlerChannel made from 12.
 */
package unnamed;

/**
 * Holds the "flutter/settings" message channel.
 */
public final class SettingsChannels {

    public final HandlerChannel settingsChannel;
    public final HandlerChannel buffer = new HandlerChannel(12);

    public SettingsChannels(vk messenger) {
        this.settingsChannel = new HandlerChannel(
                messenger, "flutter/settings", CloudAccountManager.kind13, 3);
    }
}
