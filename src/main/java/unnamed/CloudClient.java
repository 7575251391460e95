package unnamed;

import android.content.Context;

/**
 * The app's shared Play services connection (ClientHolder keeps one per process); it logs
 * under "CloudClient".
 */
public final class CloudClient extends Connector {
    public CloudClient(Context context) {
        super(context, new ClientLogger("CloudClient"));
    }
}
