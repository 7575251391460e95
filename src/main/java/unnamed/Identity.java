/*
 * Immutable value of user, team, workspace and token strings, equal only when all four strings are
 * equal.
 */
package unnamed;

public final class Identity {
    public final String team;
    public final String token;
    public final String user;
    public final String workspace;

    public Identity(String user, String team, String workspace, String token) {
        this.user = user;
        this.team = team;
        this.workspace = workspace;
        this.token = token;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Identity)) {
            return false;
        }
        Identity identity = (Identity) obj;
        // All four fields must be non-null, since equals and hashCode call methods on each;
        // toString prints every field, token included, as given.
        return this.user.equals(identity.user) && this.team.equals(identity.team) && this.workspace.equals(identity.workspace) && this.token.equals(identity.token);
    }

    public int hashCode() {
        int hash = StringFormat.combine(StringFormat.combine(this.user.hashCode() * 31, 31, this.team), 31, this.workspace);
        return this.token.hashCode() + hash;
    }

    public String toString() {
        return "Identity(user=" + this.user + ", team=" + this.team + ", workspace=" + this.workspace + ", token=" + this.token + ")";
    }
}
