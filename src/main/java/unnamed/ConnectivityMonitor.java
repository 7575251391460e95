/*
 * Gathers what network tracking needs: the system ConnectivityManager, a main-looper Handler, a
 * Debouncer and a NetworkChangeCallback that are both given this monitor, the listener for events,
 * and two connection flags.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

public final class ConnectivityMonitor {

    public final ConnectivityListener eventSink;

    public final ConnectivityManager connectivityManager;

    public final Handler mainHandler;

    public final NetworkChangeCallback networkCallback;

    public final Debouncer debouncer;

    public boolean isConnected;

    public Boolean cachedConnected;

    public ConnectivityMonitor(final Context appContext, ConnectivityListener eventSink) {
        this.eventSink = eventSink;
        // "connectivity" is Context.CONNECTIVITY_SERVICE, which is what makes the cast below hold.
        Object systemService = appContext.getSystemService("connectivity");
        this.connectivityManager = (ConnectivityManager) systemService;
        this.mainHandler = new Handler(Looper.getMainLooper());

        this.debouncer = new Debouncer(9, this);

        this.networkCallback = new NetworkChangeCallback(this);
    }
}
