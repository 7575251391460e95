/*
 * Passes network changes to a ConnectivityMonitor by posting its debouncer on the monitor's main
 * handler whenever a network's capabilities change or the network is lost.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
   public final ConnectivityMonitor monitor;

   public NetworkChangeCallback(ConnectivityMonitor monitor) {
      this.monitor = monitor;
   }

   @Override
   public final void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
      // The getClass calls throw a NullPointerException on null arguments before anything is
      // posted.
      network.getClass();
      capabilities.getClass();
      this.monitor.mainHandler.post(this.monitor.debouncer);
   }

   @Override
   public final void onLost(Network network) {
      network.getClass();
      this.monitor.mainHandler.post(this.monitor.debouncer);
   }
}
