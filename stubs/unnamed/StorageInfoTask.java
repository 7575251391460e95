// Stand-in for the Play services storage-info request: with no Play services here it fails at once, as on a device without them.
package unnamed;

import com.google.android.gms.common.api.Status;

import java.util.concurrent.CompletableFuture;

/**
 * Future of the device storage info that Play services would report. There is no Play services
 * connection, so it is already failed with an "API not connected" status (code 17) when created.
 */
public final class StorageInfoTask extends CompletableFuture<Object> {
    public StorageInfoTask() {
        completeExceptionally(new StatusError(new Status(17, "Storage info needs Google Play services, which this device does not have", null, null)));
    }
}
