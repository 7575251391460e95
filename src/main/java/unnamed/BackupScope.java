/*
 * Value object pairing a workspace with an access level. equals and hashCode both use the two
 * fields, so two scopes match only when both strings are equal.
 */
package unnamed;

/**
 * Workspace and access level a backup is scoped to.
 */
public class BackupScope {
  public final String workspace;
  public final String access;

  public BackupScope(String workspace, String access) {
    this.workspace = workspace;
    this.access = access;
  }

  public final String getWorkspace() {
    return workspace;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof BackupScope)) return false;
    BackupScope that = (BackupScope) o;
    // Both fields are dereferenced here and in hashCode, so they must be non-null.
    return workspace.equals(that.workspace) && access.equals(that.access);
  }

  @Override
  public final int hashCode() {
    int result = workspace.hashCode();
    result = 31 * result + access.hashCode();
    return result;
  }

  @Override
  public final String toString() {
    return "BackupScope(workspace=" + workspace + ", access=" + access + ")";
  }
}
