package unnamed;

import android.app.Notification;
import android.app.Service;
import android.app.role.RoleManager;
import android.content.pm.ServiceInfo;
import android.telecom.CallScreeningService;

/**
 * Version-specific calls: the foreground-service types each service declares, the call screening
 * role (caller ID) and the screening response.
 */
public final class ForegroundCompat {
    private ForegroundCompat() {
    }

    /** The update download (notification 8401) as a dataSync foreground service (API 29+). */
    public static void startForeground(Service service, Notification notification) {
        service.startForeground(8401, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }

    /**
     * The caller card overlay (notification 7412) as a specialUse foreground service (API 34+):
     * it keeps a card on screen and records nothing.
     */
    public static void startOverlayForeground(Service service, Notification notification) {
        service.startForeground(7412, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
    }

    /**
     * Assistant work (notification 7481) as a dataSync foreground service (API 29+); Android may
     * end it after its time limit through Service.onTimeout.
     */
    public static void startAssistantForeground(Service service, Notification notification) {
        service.startForeground(7481, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }

    /** True when this app holds the caller ID (call screening) role; see RoleRequests. */
    public static boolean isRoleHeld(RoleManager roleManager) {
        return RoleRequests.isRoleHeld(roleManager);
    }

    public static boolean isHeld(RoleManager roleManager) {
        return isRoleHeld(roleManager);
    }

    public static boolean holdsCallerIdRole(RoleManager roleManager) {
        return isRoleHeld(roleManager);
    }

    /** Screened calls are never silenced: the phone rings as usual (API 29+). */
    public static void configureSilence(CallScreeningService.CallResponse.Builder builder) {
        builder.setSilenceCall(false);
    }
}
