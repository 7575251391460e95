package unnamed;

import android.net.NetworkCapabilities;

import com.belnolia.belnolia_crm.CrmAssistantService;
import com.belnolia.belnolia_crm.MainActivity;

import java.net.HttpURLConnection;
import java.util.Collections;

/**
 * Deferred and repeated checks, chosen by kind:
 * 4 ends assistant work that is still running when CrmAssistantService's 10 minute limit is
 * reached; 5 disconnects a cancelled download connection (off the lock that took it);
 * 9 reads whether the network has validated internet and tells the monitor's listener only when
 * that changed; 10 answers a live-call focus callback without touching audio (null: go on);
 * 14 tells Dart that the phone contacts changed, while contacts may still be read.
 */
public final class Debouncer implements Runnable {
    public final int kind;
    public final Object target;

    public Debouncer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 4: {
                CrmAssistantService service = (CrmAssistantService) this.target;
                service.stopping = true;
                AssistantRuntime.interruptJobs(service, "timeLimit", null);
                service.stopSelf();
                return;
            }
            case 5:
                ((HttpURLConnection) this.target).disconnect();
                return;
            case 9: {
                ConnectivityMonitor monitor = (ConnectivityMonitor) this.target;
                NetworkCapabilities capabilities = monitor.connectivityManager.getNetworkCapabilities(monitor.connectivityManager.getActiveNetwork());
                boolean connected = capabilities != null
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                monitor.isConnected = connected;
                if (!Boolean.valueOf(connected).equals(monitor.cachedConnected)) {
                    monitor.cachedConnected = connected;
                    monitor.eventSink.invoke(connected);
                }
                return;
            }
            case 10:
                ((FrameHandler) this.target).invoke(null);
                return;
            default: {
                MainActivity activity = (MainActivity) this.target;
                if (activity.checkSelfPermission("android.permission.READ_CONTACTS") == 0) {
                    AssistantRuntime.emit("contactsChanged", Collections.emptyMap());
                }
                return;
            }
        }
    }
}
