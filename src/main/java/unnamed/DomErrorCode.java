package unnamed;

/**
 * DOM error chosen by code; the codes follow the alphabetical order of the error names that
 * Pairs.createCredentialException maps (abort, network, not-supported and security errors have
 * classes of their own).
 */
public final class DomErrorCode extends DomError {
    private static final String[] NAMES = {
        "CONSTRAINT", "DATA_CLONE", "DATA", "ENCODING", "HIERARCHY_REQUEST", "IN_USE_ATTRIBUTE",
        "INVALID_CHARACTER", "INVALID_MODIFICATION", "INVALID_NODE_TYPE", "INVALID_STATE", "NAMESPACE",
        "NO_MODIFICATION_ALLOWED", "NOT_ALLOWED", "NOT_FOUND", "NOT_READABLE", "OPERATION", "OPT_OUT",
        "QUOTA_EXCEEDED", "READ_ONLY", "SYNTAX", "TIMEOUT", "TRANSACTION_INACTIVE", "UNKNOWN", "VERSION",
        "WRONG_DOCUMENT"
    };

    public final int code;

    /** code 0 to 24; the name is "androidx.credentials.TYPE_" + NAMES[code] + "_ERROR". */
    public DomErrorCode(int code) {
        super("androidx.credentials.TYPE_" + NAMES[code] + "_ERROR");
        this.code = code;
    }
}
