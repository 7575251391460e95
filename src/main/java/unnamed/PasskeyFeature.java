package unnamed;

/**
 * The Play services feature that FIDO2 passkey calls require.
 */
public final class PasskeyFeature {
    public static final Feature FEATURE = new Feature("passkeys", 1L);

    private PasskeyFeature() {
    }
}
