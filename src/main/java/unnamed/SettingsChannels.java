package unnamed;

/**
 * Holds the "flutter/settings" message channel.
 */
public final class SettingsChannels {

    public final p4 settingsChannel;
    public final p4 buffer = new p4(12);

    public SettingsChannels(vk messenger) {
        this.settingsChannel = new p4(
                messenger, "flutter/settings", CloudAccountManager.kind13, 3);
    }
}
