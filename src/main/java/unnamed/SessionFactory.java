package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * Session snapshot of a file selection under the name the shared-intent check uses.
 */
public final class SessionFactory {
    private SessionFactory() {
    }

    /**
     * The identity, business and scope key now, refused unless expectedIdentity and
     * expectedWorkspaceId are still the current ones; the same as AttachmentImports.readSession.
     */
    public static AccountSession create(Context context, Map expected) {
        return AttachmentImports.readSession(context, expected);
    }
}
