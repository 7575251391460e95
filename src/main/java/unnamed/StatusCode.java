package unnamed;

/**
 * Support status of a passkey feature, written in parcels by its string value.
 */
public enum StatusCode {
    SUPPORTED("supported"),
    NOT_SUPPORTED("not-supported");

    public final String value;

    StatusCode(String value) {
        this.value = value;
    }

    /**
     * Returns the status whose value equals str; any other string throws InvalidStatusException.
     */
    public static StatusCode fromString(String str) throws InvalidStatusException {
        for (StatusCode code : values()) {
            if (code.value.equals(str)) {
                return code;
            }
        }
        throw new InvalidStatusException(String.format("Status %s not supported", str));
    }

    @Override
    public String toString() {
        return this.value;
    }
}
