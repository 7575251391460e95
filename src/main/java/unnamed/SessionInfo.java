package unnamed;

/** Snapshot of the app for a session record: package, version name (when asked for) and when it was taken. */
public final class SessionInfo {
    public final String packageName;
    public final String versionName;
    public final long createdAt;

    public SessionInfo(String packageName, String versionName, long createdAt) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.createdAt = createdAt;
    }
}
