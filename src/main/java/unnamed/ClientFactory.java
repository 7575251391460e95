package unnamed;

/**
 * Builder of an API's client, chosen by variant (2 client telemetry, 8 FIDO2).
 */
public final class ClientFactory {
    public final int variant;

    public ClientFactory(int variant) {
        this.variant = variant;
    }
}
