package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The app instance that components belong to: a name and an application id. getKey gives the
 * key that per-instance storage (such as the heartbeat store) is named after.
 */
public final class AppInstance {
    public final String name;
    public final String applicationId;

    public AppInstance(String name, String applicationId) {
        this.name = name;
        this.applicationId = applicationId;
    }

    /** URL-safe Base64 of the name and of the application id, joined by '+'. */
    public String getKey() {
        int flags = Base64.URL_SAFE | Base64.NO_WRAP;
        return Base64.encodeToString(this.name.getBytes(StandardCharsets.UTF_8), flags) + "+"
                + Base64.encodeToString(this.applicationId.getBytes(StandardCharsets.UTF_8), flags);
    }
}
