package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Checks whether Google Play services is installed and usable, from the package manager.
 */
public class AvailabilityChecker {
    public static final String PACKAGE = "com.google.android.gms";

    /**
     * 0 when Play services is installed, enabled and at least minVersion; 1 when it is missing,
     * 2 when it is older than minVersion, 3 when it is disabled.
     */
    public int isAvailable(Context context, int minVersion) {
        ApplicationInfo info;
        try {
            info = context.getPackageManager().getApplicationInfo(PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
        if (!info.enabled) {
            return 3;
        }
        return PackageUtils.packageVersion(context, PACKAGE) < minVersion ? 2 : 0;
    }

    /**
     * The activity that lets the user fix code: the store page of Play services for 1 and 2, its
     * app settings for 3; null for any other code. tag is not used.
     */
    public Intent errorResolution(int code, Context context, String tag) {
        switch (code) {
            case 1:
            case 2:
                return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE)).setPackage("com.android.vending").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            case 3:
                return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", PACKAGE, null));
            default:
                return null;
        }
    }
}
