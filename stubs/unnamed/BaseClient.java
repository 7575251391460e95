// Stand-in for the Play services client base: there is no Play services here, so a client never gets a service connection.
package unnamed;

import android.os.IInterface;

/**
 * Client of a Play services service. getService gives the connected service's interface; with no
 * Play services on this device no client ever connects, so it throws IllegalStateException as a
 * client does before it is connected.
 */
public class BaseClient {
    public IInterface getService() {
        throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
    }
}
