/*
 * Holds a RemoteFlag store; idPattern accepts exactly "A" followed by 38 word characters or
 * hyphens.
 */
package unnamed;

import java.util.regex.Pattern;

public final class IdValidator {
    public static IdValidator instance;
    public static final Pattern idPattern = Pattern.compile("\\AA[\\w-]{38}\\z");
    public final RemoteFlag store;

    public IdValidator(RemoteFlag remoteFlag) {
        this.store = remoteFlag;
    }
}
