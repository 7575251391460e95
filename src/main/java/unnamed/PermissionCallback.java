package unnamed;

import com.belnolia.belnolia_crm.MainActivity;

/**
 * The answer of a permission request, passed on to the method call's result. Kind 0 belongs to a
 * live call (owner the call controller, state the call): any error, a denial included, first
 * fails the call with its message. Kind 1 belongs to a permission review (owner the activity,
 * state the permission): a denial is answered as {granted: false} instead of an error.
 */
public final class PermissionCallback implements MethodResult {
    public final MethodResult result;
    public final Object owner;
    public final Object state;
    public final int kind;

    public PermissionCallback(MethodResult result, Object owner, Object state, int kind) {
        this.result = result;
        this.owner = owner;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public final void success(Object value) {
        this.result.success(value);
    }

    @Override
    public final void error(String code, String message, Object details) {
        if (this.kind == 0) {
            ((NotificationHandler) this.owner).fail((PermissionState) this.state, message != null ? message : "Live voice could not start.");
        } else if ("PERMISSION_DENIED".equals(code)) {
            MainActivity.reportPermissionStatus(this.result, (MainActivity) this.owner, (String) this.state);
            return;
        }
        this.result.error(code, message, details);
    }

    @Override
    public final void notImplemented() {
        this.result.notImplemented();
    }
}
