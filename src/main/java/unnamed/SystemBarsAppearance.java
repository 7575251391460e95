/*
 * Static helpers for system bar appearance and SDK extension versions.
 */
package unnamed;

import android.os.ext.SdkExtensions;
import android.view.WindowInsetsController;

public abstract class SystemBarsAppearance {
    public static void setLightStatusBars(WindowInsetsController controller) {
        // setSystemBarsAppearance(appearance, mask) changes only the bits in mask. Passing the
        // flag in both sets it; the clear methods pass 0 with the same mask to remove it.
        controller.setSystemBarsAppearance(8, 8);
    }

    public static int getRExtensionVersion() {
        // SdkExtensions.getExtensionVersion returns the extension level for the given id.
        return SdkExtensions.getExtensionVersion(30);
    }

    public static int getAdServicesExtensionVersion() {
        return SdkExtensions.getExtensionVersion(1000000);
    }

    public static void clearLightStatusBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0, 8);
    }

    public static void setLightNavigationBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(16, 16);
    }

    public static void clearLightNavigationBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0, 16);
    }
}
