package unnamed;

import android.app.role.RoleManager;
import android.content.Intent;

/**
 * The caller ID role is Android's call-screening role (API 29+): holding it lets
 * CrmCallScreeningService see incoming calls.
 */
public class RoleRequests {
    public static final String CALLER_ID_ROLE = RoleManager.ROLE_CALL_SCREENING;

    public static boolean isRoleAvailable(RoleManager roleManager) {
        return roleManager.isRoleAvailable(CALLER_ID_ROLE);
    }

    public static boolean isRoleHeld(RoleManager roleManager) {
        return roleManager.isRoleHeld(CALLER_ID_ROLE);
    }

    /** The system dialog that asks the user to give this app the role. */
    public static Intent createRequestIntent(RoleManager roleManager) {
        return roleManager.createRequestRoleIntent(CALLER_ID_ROLE);
    }
}
