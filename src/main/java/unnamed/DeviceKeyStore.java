package unnamed;

import java.security.KeyStore;

/**
 * The device signing key (P-256 in the AndroidKeyStore) and the DER reading an ES256 JWT needs.
 */
public final class DeviceKeyStore {
    public static final DeviceKeyStore instance = new DeviceKeyStore();

    private DeviceKeyStore() {
    }

    /** The key entry under alias, generated on first use; the same as CloudAccountManager.getOrCreateKeyPair. */
    public KeyStore.PrivateKeyEntry getKeyEntry(String alias) {
        return CloudAccountManager.kind5.getOrCreateKeyPair(alias);
    }

    /**
     * Reads the DER INTEGER at cursor.position as 32 bytes and moves the cursor past it; the same
     * as CloudAccountManager.parseDeviceSignature, which refuses a malformed integer.
     */
    public static byte[] readDerInteger(IntCursor cursor, byte[] der) {
        IntBox state = new IntBox();
        state.e = cursor.position;
        byte[] value = CloudAccountManager.parseDeviceSignature(state, der);
        cursor.position = state.e;
        return value;
    }
}
