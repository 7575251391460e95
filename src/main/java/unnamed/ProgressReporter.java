package unnamed;

/**
 * The pending runtime-permission request of MainActivity: told once whether the permission was
 * granted.
 */
public interface ProgressReporter {
    void onPermissionResult(boolean granted);
}
