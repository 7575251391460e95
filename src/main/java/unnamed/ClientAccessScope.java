/*
 * Immutable value holding one access grant: user, team, workspace, token, epoch, role, permission,
 * owner and version. The second group of fields copies the first under other names from the same
 * constructor arguments, so the two groups always agree. equals, hashCode and toString read only
 * the first group. All three allow workspace and owner to be null; the other strings are expected
 * to be non-null.
 */
package unnamed;

public final class ClientAccessScope {
   public final String token;
   public final String user;
   public final String workspace;
   public final String epoch;
   public final String team;
   public final String permission;
   public final String role;
   public final int version;
   public final String owner;
   /** The names callers read: user, team, workspace, owner and version again. */
   public final String userId;
   public final String teamId;
   public final String workspaceId;
   public final String ownerUserId;
   public final int clientVersion;

   public ClientAccessScope(String user, String team, String workspace, String token, String epoch, String role, String permission, String owner, int version) {
      this.user = user;
      this.team = team;
      this.workspace = workspace;
      this.token = token;
      this.epoch = epoch;
      this.role = role;
      this.permission = permission;
      this.owner = owner;
      this.version = version;
      this.userId = user;
      this.teamId = team;
      this.workspaceId = workspace;
      this.ownerUserId = owner;
      this.clientVersion = version;
   }

   /**
    * Workspace and owner are compared through Equality.equal, the rest through String.equals, so a
    * null user, team, token, epoch, role or permission on this object throws a
    * NullPointerException.
    */
   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof ClientAccessScope) {
            ClientAccessScope scope = (ClientAccessScope) other;
            if (this.user.equals(scope.user) && this.team.equals(scope.team) && Equality.equal(this.workspace, scope.workspace)
                  && this.token.equals(scope.token) && this.epoch.equals(scope.epoch) && this.role.equals(scope.role)
                  && this.permission.equals(scope.permission) && Equality.equal(this.owner, scope.owner)
                  && this.version == scope.version) {
               return true;
            }
         }

         return false;
      }

      return true;
   }

   /**
    * Folds in the same fields that equals compares, in the same order and with factor 31 at each
    * step, so equal scopes hash equally; a null owner adds 0, and version is added last.
    */
   @Override
   public final int hashCode() {
      int result = ObjectHelpers.hashStep(ObjectHelpers.hashStep(ObjectHelpers.hashStep(ObjectHelpers.hashStep(
            ObjectHelpers.hashStep(ObjectHelpers.hashStep(this.user.hashCode() * 31, 31, this.team), 31, this.workspace),
            31, this.token), 31, this.epoch), 31, this.role), 31, this.permission);
      String owner = this.owner;
      int combined = (result + (owner == null ? 0 : owner.hashCode())) * 31;
      return Integer.hashCode(this.version) + combined;
   }

   /**
    * Prints each compared field in order as Scope(user=..., version=...), with the string parts
    * joined through ObjectHelpers.appendAll.
    */
   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("Scope(user=");
      builder.append(this.user);
      builder.append(", team=");
      builder.append(this.team);
      builder.append(", workspace=");
      ObjectHelpers.appendAll(builder, this.workspace, ", token=", this.token, ", epoch=");
      ObjectHelpers.appendAll(builder, this.epoch, ", role=", this.role, ", permission=");
      ObjectHelpers.appendAll(builder, this.permission, ", owner=", this.owner, ", version=");
      return builder.append(this.version).append(")").toString();
   }
}
