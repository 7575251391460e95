package unnamed;

import com.belnolia.belnolia_crm.MainActivity;

/**
 * The pending location permission request: when either location permission is granted the
 * lookup starts, otherwise Dart gets the permission-denied error (MainActivityCallback kind 1).
 */
public final class LocationPermissionCallback implements ProgressReporter {
    public final MainActivityCallback callback;

    public LocationPermissionCallback(ActivityAction onGranted, MainActivity activity, MethodResult result) {
        this.callback = new MainActivityCallback(onGranted, "android.permission.ACCESS_FINE_LOCATION", activity, result, 1);
    }

    @Override
    public final void onPermissionResult(boolean granted) {
        this.callback.handle(granted);
    }
}
