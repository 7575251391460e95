/*
 * Options that always pass 0 to the base. The three-argument form rejects a null query bundle and
 * an empty value, and picks the error message from the kind.
 */
package unnamed;

import android.os.Bundle;

public class CredentialOptions extends BaseOptions {

    public CredentialOptions() {
        super(0);
    }

    // Kind 2 validates a password, any other kind validates a type.
    public CredentialOptions(String value,
                             int kind,
                             Bundle candidateQueryData) {
        super(0);
        // getClass throws NullPointerException for a null bundle before the value is checked.
        candidateQueryData.getClass();
        switch (kind) {
            case 2:
                // A null value fails here with NullPointerException, and an empty string triggers
                // the password message.
                if (value.length() <= 0) {
                    MethodCallHandler.throwIllegalArgumentMessage("password should not be empty");
                    throw null;
                }
                break;
            default:
                if (value.length() <= 0) {
                    MethodCallHandler.throwIllegalArgumentMessage("type should not be empty");
                    throw null;
                }
                break;
        }
    }
}
