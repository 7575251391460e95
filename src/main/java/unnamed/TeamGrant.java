package unnamed;

import org.json.JSONObject;

/**
 * A verified team access pair: the stored cloud session (user, also read as authSession) and the
 * active business's cloudWorkspace record (team, also read as workspace).
 */
public final class TeamGrant {
    public final JSONObject user;
    public final JSONObject team;
    public final JSONObject authSession;
    public final JSONObject workspace;

    public TeamGrant(JSONObject session, JSONObject cloudWorkspace) {
        this.user = session;
        this.team = cloudWorkspace;
        this.authSession = session;
        this.workspace = cloudWorkspace;
    }
}
