package unnamed;

import com.belnolia.belnolia_crm.MainActivity;

/**
 * The activity's passkey manager under the name its lazy factory (WebBridgeTask 3) creates.
 */
public final class AppVisibility extends PasskeyManager {
    public AppVisibility(MainActivity activity) {
        super(activity);
    }
}
