package unnamed;

import com.google.common.io.BaseEncoding;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The signed-in session a beta review belongs to: user, email, access token, active business and
 * the local scope key. Equal only when all five are equal, so any change voids a review.
 */
public final class ReviewScope extends AccountScope {
    public final String userId;
    public final String email;
    public final String accessToken;
    public final String workspaceId;
    public final String scopeKey;

    public ReviewScope(String userId, String email, String accessToken, String workspaceId, String scopeKey) {
        this.userId = userId;
        this.email = email;
        this.accessToken = accessToken;
        this.workspaceId = workspaceId;
        this.scopeKey = scopeKey;
    }

    /**
     * The id the Dart side sends as scopeId: lowercase hex SHA-256 of UTF-8
     * "userId|email|workspaceId|accessToken". The local scope key stays out of it.
     */
    public final String scopeId() throws IOException, NoSuchAlgorithmException {
        byte[] bytes = (userId + '|' + email + '|' + workspaceId + '|' + accessToken).getBytes(StandardCharsets.UTF_8);
        return BaseEncoding.base16().lowerCase().encode(MessageDigest.getInstance("SHA-256").digest(bytes));
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ReviewScope)) return false;
        ReviewScope scope = (ReviewScope) other;
        return Equality.areEqual(userId, scope.userId) && Equality.areEqual(email, scope.email)
                && Equality.areEqual(accessToken, scope.accessToken) && Equality.areEqual(workspaceId, scope.workspaceId)
                && Equality.areEqual(scopeKey, scope.scopeKey);
    }

    @Override
    public final int hashCode() {
        return java.util.Objects.hash(userId, email, accessToken, workspaceId, scopeKey);
    }

    @Override
    public final String toString() {
        // the access token is left out
        return "ReviewScope(userId=" + userId + ", workspaceId=" + workspaceId + ')';
    }
}
