package unnamed;

import java.util.Map;

import org.json.JSONObject;

/**
 * One record class in several roles, chosen by the constructor:
 * a method call (method, also readable as name and key, and arguments, also readable as second);
 * the injector that instance() returns, whose loader is the engine's AssetLoader;
 * a Play services API descriptor (name, clientBuilder, clientKey);
 * and a plain holder built from a kind, e.g. kind 1 for a library found in an APK (the zip file
 * in second, its entry in key) and kind 7 for the beta update slot (status and ticket, changed
 * by bind, transition and claimDownload). The other fields belong to the roles that set them.
 */
public class ArgumentMap implements ArgumentRecord {
    public static ArgumentMap injector;

    public final int kind;
    public Object method;
    public Object name;
    public Object key;
    public Object arguments;
    public Object second;
    public Object loader;
    public Object messenger;
    public Object value;
    public Object matcher;
    public Object clientBuilder;
    public Object clientKey;
    public Object status;
    public Object ticket;

    /**
     * A method call (kind 22 in every caller).
     */
    public ArgumentMap(String method, int kind, Object arguments) {
        this.kind = kind;
        this.method = method;
        this.name = method;
        this.key = method;
        this.arguments = arguments;
        this.second = arguments;
    }

    /**
     * A Play services API descriptor.
     */
    public ArgumentMap(String name, Object clientBuilder, Object clientKey) {
        this.kind = 0;
        this.name = name;
        this.clientBuilder = clientBuilder;
        this.clientKey = clientKey;
    }

    /**
     * A holder whose fields the caller fills in; the flag is not read.
     */
    public ArgumentMap(int kind, boolean flag) {
        this.kind = kind;
    }

    /**
     * The process-wide injector, made on first use with an AssetLoader that the first engine
     * initializes.
     */
    public static synchronized ArgumentMap instance() {
        if (injector == null) {
            ArgumentMap created = new ArgumentMap(0, false);
            created.loader = new AssetLoader();
            injector = created;
        }
        return injector;
    }

    /**
     * The argument under key: null without arguments, the map or JSON object entry otherwise.
     * Arguments of any other type throw ClassCastException.
     */
    public final Object argument(String key) {
        Object args = this.arguments;
        if (args == null) {
            return null;
        }
        if (args instanceof Map) {
            return ((Map) args).get(key);
        }
        if (args instanceof JSONObject) {
            return ((JSONObject) args).opt(key);
        }
        throw new ClassCastException();
    }

    public final boolean hasArguments() {
        return this.arguments != null;
    }

    /**
     * Beta update slot: the request's ticket must be the slot's current ticket, issued for
     * scopeId. Otherwise the review is invalid.
     */
    public final void bind(Object ticket, Object scopeId) {
        if (this.ticket == null || this.ticket != ticket || !((BetaReviewTicket) ticket).scopeId.equals(scopeId)) {
            throw new BetaUpdateException("invalid_review");
        }
    }

    /**
     * Beta update slot: moves the status to "to" from one of the statuses in "from". The ticket must
     * be the current one; callers check both first, so a mismatch fails with "Check failed.".
     */
    public final void transition(Object ticket, java.util.Set from, String to) {
        if (this.ticket != ticket || !from.contains(this.status)) {
            throw new IllegalStateException("Check failed.");
        }
        this.status = to;
    }

    /**
     * Beta update slot: claims the download for the current ticket by setting "downloading" and
     * returns true. A download already claimed, verifying or done ("downloading", "verifying",
     * "ready", "installing") returns false and changes nothing; any other status (the review, or a
     * failed download) may be claimed again. The ticket must pass bind and be at most 900000 ms
     * (15 minutes) old at now (elapsed realtime).
     */
    public final boolean claimDownload(Object ticket, Object scopeId, long now) {
        bind(ticket, scopeId);
        String current = (String) this.status;
        if ("downloading".equals(current) || "verifying".equals(current) || "ready".equals(current) || "installing".equals(current)) {
            return false;
        }
        long age = now - ((BetaReviewTicket) ticket).created;
        if (age < 0L || age > 900000L) {
            throw new BetaUpdateException("review_expired");
        }
        this.status = "downloading";
        return true;
    }
}
