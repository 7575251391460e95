/*
 * Keeps named secrets in one JSON object that LocalDataStore encrypts into "credentials.bin", and
 * reads and rewrites the whole file on every change. Each credential read or change goes through
 * readCredentials, which first moves an old flat layout into "scopesV2". After that,
 * "cloud.session" is kept at the top level and every other name under the "scopesV2" entry for a
 * scope of the form "account|workspace". The scope comes from the thread-local set by withScope,
 * or else from the active workspace in "crm.bin" checked against the active account. Every change
 * made by the instance methods runs under the instance's monitor, so their read-modify-write
 * cycles do not overwrite each other.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encrypted credential store in "credentials.bin".
 *
 * The cloud session is kept at the top level; every other credential lives
 * under "scopesV2" in the scope of the active account and workspace.
 */
public final class CredentialStore {

    /**
     * Shared instance whose monitor guards the file; the synchronized methods and the
     * synchronized(this) blocks below both lock on this object.
     */
    public static final CredentialStore instance = new CredentialStore();
    /** Same object as instance. */
    public static final CredentialStore INSTANCE = instance;

    /** Scope set by withScope for the current thread. */
    public static final ThreadLocal scopeHolder = new ThreadLocal();

    /** Returns the scope set for this thread, or the one of the active workspace. */
    public static String resolveScope(CredentialStore store, Context context) {
        // A scope set by withScope wins, so work inside that block reaches that scope's
        // credentials whichever workspace is active.
        try {
            String scope = (String) scopeHolder.get();
            if (scope != null) {
                return scope;
            }
            // A missing "crm.bin" reads as null and is treated as an empty state object before the
            // workspace check.
            String stored = LocalDataStore.instance.readEncrypted(context, "crm.bin");
            return scopeForWorkspace(context, new JSONObject(stored == null ? "{}" : stored));
        } catch (Throwable thrown) {
            // Checked exceptions from the store or the JSON parser pass through unchanged, even
            // though this method declares none.
            throw rethrow(thrown);
        }
    }

    /** Reads the stored credentials, first moving older top-level entries into the "device|personal" scope. */
    public static JSONObject readCredentials(Context context) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // A missing file reads as null, and the method then starts from an empty object.
        String stored = LocalDataStore.instance.readEncrypted(context, "credentials.bin");
        JSONObject parsedObject = new JSONObject(stored == null ? "{}" : stored);
        // Entries other than "cloud.session" move into "device|personal" and the result is saved,
        // so later reads skip this branch. Example: {"cloud.session":"s","api.key":"k"} becomes
        // {"cloud.session":"s","scopesV2":{"device|personal":{"api.key":"k"}}}. Because this can
        // write the file, callers in this class call it while holding the instance's monitor.
        if (!parsedObject.has("scopesV2")) {
            JSONObject personal = new JSONObject();
            Iterator<String> keysIter = parsedObject.keys();
            Iterable keys = SequenceHelpers.R(SequenceHelpers.P(keysIter));
            // Names are collected first and removed in a second loop, so the object is not changed
            // while its keys are being walked.
            ArrayList toMove = new ArrayList();
            for (Object key : keys) {
                if (!Equality.areEqual((String) key, "cloud.session")) {
                    toMove.add(key);
                }
            }
            for (Object key : toMove) {
                String name = (String) key;
                personal.put(name, parsedObject.remove(name));
            }
            parsedObject.put("scopesV2", new JSONObject().put("device|personal", personal));

            LocalDataStore store = LocalDataStore.instance;
            String encryptPayload = parsedObject.toString();
            store.writeEncrypted(context, encryptPayload, "credentials.bin");
        }
        return parsedObject;
    }

    /** Returns the scope of the active workspace, or fails when the active account does not own it. */
    public static String scopeForWorkspace(Context context, JSONObject state) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        String workspace = CloudAccountManager.activeWorkspaceId(state);
        // The "personal" workspace belongs only to the "device" account and maps to
        // "device|personal"; any other active account gets the switch-to-device message.
        if (workspace.equals("personal")) {
            if (CloudAccountManager.activeAccountId(context).equals("device")) {
                return "device|personal";
            }
            ArgumentErrors.throwIllegalArgumentMessage("Switch to device mode before using these connections.");
            return null;
        }

        // When both settings and settings.cloudWorkspace exist, the owner is read from its userId;
        // when either is missing, BusinessAccounts supplies the owner for this workspace id.
        JSONObject settings = state.optJSONObject("settings");
        JSONObject cloudWorkspace;
        String userId;
        if (settings == null || (cloudWorkspace = settings.optJSONObject("cloudWorkspace")) == null
                || (userId = cloudWorkspace.optString("userId")) == null) {
            userId = BusinessAccounts.instance.userIdFor(context, workspace);
        }

        // Only the owning account may use the scope. Example: workspace "w1" owned by "u7" while
        // "u7" is active gives "u7|w1"; any other active account gets the switch-account message.
        if (userId.equals(CloudAccountManager.activeAccountId(context))) {
            return userId + "|" + workspace;
        }
        ArgumentErrors.throwIllegalArgumentMessage("Switch to this business's account before using its connections.");
        return null;
    }

    public static void validateName(String name) {
        // Names are 1 to 120 letters, digits, dots, underscores or hyphens: "api.key" passes,
        // while "" and "my key" fail. The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile("[A-Za-z0-9._-]{1,120}");
        if (pattern.matcher(name).matches()) {
            return;
        }
        ArgumentErrors.throwIllegalArgumentMessage("Invalid credential name.");
    }

    /** Runs the block with the given scope set for this thread, restoring the previous one afterwards. */
    public static Object withScope(String scope, CancelCheck block) {
        // Accepts at most 300 chars with exactly one '|': "u7|w1" passes, "u7w1" and "a|b|c" do
        // not, and longer strings are rejected without counting.
        if (scope.length() <= 300) {
            int separators = 0;
            for (int index = 0; index < scope.length(); index++) {
                if (scope.charAt(index) == '|') {
                    separators++;
                }
            }
            if (separators == 1) {
                // The previous value is kept so nested calls restore the outer scope. The finally
                // block restores it even when the block throws, and removes the entry when there
                // was none, so no scope is left on the thread.
                String previous = (String) scopeHolder.get();
                scopeHolder.set(scope);
                try {
                    return block.a();
                } finally {
                    if (previous == null) {
                        scopeHolder.remove();
                    } else {
                        scopeHolder.set(previous);
                    }
                }
            }
        }
        ArgumentErrors.throwIllegalArgumentMessage("Invalid connection scope.");
        return null;
    }

    /** Returns the credential stored under the key in the current scope, or null. */
    public final java.lang.String getCredential(final Context context, final java.lang.String key) {
        try {
            validateName(key);

            String scope = null;
            // The session key skips scope resolution and lives at the top level, so it can be read
            // even when no scope can be resolved.
            boolean isCloudSession = key.equals("cloud.session");
            if (!isCloudSession) {
                // The scope is resolved before the monitor is taken; resolving reads "crm.bin",
                // not the credentials file.
                scope = resolveScope(this, context);
            }

            synchronized (this) {
                JSONObject parsed = readCredentials(context);

                JSONObject scoped;
                if (scope == null) {
                    scoped = parsed;
                } else {
                    // readCredentials adds "scopesV2" when it is missing; a scope that has no
                    // entry yet yields null below.
                    JSONObject scopes = parsed.getJSONObject("scopesV2");
                    scoped = scopes.optJSONObject(scope);
                }

                if (scoped == null) {
                    return null;
                } else {
                    String value = scoped.optString(key);
                    // An empty stored string reads the same as a missing key: both give null.
                    return value != null && value.length() > 0 ? value : null;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final boolean hasCredential(final Context context, final java.lang.String key) {
        // Any exception from getCredential, such as a bad name or a workspace the active account
        // may not use, reaches the caller.
        java.lang.String credential = this.getCredential(context, key);
        return credential != null && !TextFunctions.E(credential);
    }

    /** Removes a stored credential by name. */
    public final void removeCredential(final Context context, final java.lang.String key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        validateName(key);

        String scope = null;
        boolean isSession = key.equals("cloud.session");
        if (!isSession) {
            scope = resolveScope(this, context);
        }

        synchronized (this) {
            JSONObject parsedObject = readCredentials(context);
            // Uses the same routing as getCredential. The file is rewritten even when the key or
            // scope was absent, so a call that removes nothing still saves it.
            if (scope == null) {
                parsedObject.remove(key);
            } else {
                JSONObject scopes = parsedObject.getJSONObject("scopesV2");
                JSONObject scoped = scopes.optJSONObject(scope);
                if (scoped != null) {
                    scoped.remove(key);
                }
            }

            LocalDataStore store = LocalDataStore.instance;
            java.lang.String encryptPayload = parsedObject.toString();
            store.writeEncrypted(context, encryptPayload, "credentials.bin");
        }
    }

    /** Removes every scope whose first key part equals the given name. */
    public final synchronized void removeByName(Context context, String name) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // As a synchronized method it locks the same monitor as the synchronized(this) blocks, so
        // it cannot interleave with them on the same instance.
        JSONObject parsedObject = readCredentials(context);
        JSONObject scopes = parsedObject.getJSONObject("scopesV2");
        Iterator<String> keysIter = scopes.keys();
        Iterable keys = SequenceHelpers.R(SequenceHelpers.P(keysIter));
        ArrayList toRemove = new ArrayList();
        Iterator iterator = keys.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            String key = (String) next;
            // Each scope key is split on '|' by TextFunctions.J with a limit of 2, and the
            // selected part is compared with the name. Matches are collected here and removed in
            // the next loop, so the keys are not changed mid-walk.
            List parts = TextFunctions.J(key, new char[] {'|'}, 2);
            if (Equality.areEqual(CollectionFunctions.W(parts), name)) {
                toRemove.add(next);
            }
        }

        Iterator toRemoveIter = toRemove.iterator();
        while (toRemoveIter.hasNext()) {
            scopes.remove((String)toRemoveIter.next());
        }

        // The file is saved even when no scope matched.
        LocalDataStore store = LocalDataStore.instance;
        String encryptPayload = parsedObject.toString();
        store.writeEncrypted(context, encryptPayload, "credentials.bin");
    }

    /** Removes every scope whose second key part equals the given name. */
    public final synchronized void removeByScopedName(Context context, String scopedName) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        JSONObject parsedObject = readCredentials(context);
        JSONObject scopes = parsedObject.getJSONObject("scopesV2");
        Iterator<String> keysIter = scopes.keys();
        Iterable keys = SequenceHelpers.R(SequenceHelpers.P(keysIter));
        ArrayList toRemove = new ArrayList();
        Iterator iterator = keys.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            String key = (String) next;
            List parts = TextFunctions.J(key, new char[] {'|'}, 2);
            // Uses the same two-pass scan and save as removeByName, but compares
            // CollectionFunctions.X at index 1 of the split key.
            if (Equality.areEqual(CollectionFunctions.X(1, parts), scopedName)) {
                toRemove.add(next);
            }
        }

        Iterator toRemoveIter = toRemove.iterator();
        while (toRemoveIter.hasNext()) {
            scopes.remove((String)toRemoveIter.next());
        }

        LocalDataStore store = LocalDataStore.instance;
        String encryptPayload = parsedObject.toString();
        store.writeEncrypted(context, encryptPayload, "credentials.bin");
    }

    public final void putCredential(final Context context, final java.lang.String key, final java.lang.String value) {
        try {
            validateName(key);
            // Values up to 32768 chars are allowed and 32769 is rejected before the file is read;
            // a null value fails here on length().
            if (value.length() > 32768) {
                ArgumentErrors.throwIllegalArgumentMessage("Credential is too long.");
            } else {
                String scope = null;
                boolean isSession = key.equals("cloud.session");
                if (!isSession) {
                    scope = resolveScope(this, context);
                }

                synchronized (this) {
                    JSONObject parsedObject = readCredentials(context);
                    if (scope == null) {
                        parsedObject.put(key, value);
                    } else {
                        JSONObject scopes = parsedObject.getJSONObject("scopesV2");
                        String scope2 = scope;
                        JSONObject existing = scopes.optJSONObject(scope2);
                        // The first credential in a scope creates its object, so putting "api.key"
                        // under "u7|w1" into empty scopes gives {"u7|w1":{"api.key":"v"}}. The put
                        // below attaches a newly created object.
                        if (existing == null) {
                            existing = new JSONObject();
                        }
                        existing.put(key, value);
                        scopes.put(scope2, existing);
                    }

                    LocalDataStore store = LocalDataStore.instance;
                    String encryptPayload = parsedObject.toString();
                    store.writeEncrypted(context, encryptPayload, "credentials.bin");
                }
            }
        } catch (Throwable thrown) {
            // Validation and store errors pass through unchanged.
            throw rethrow(thrown);
        }
    }

    /** The connection scope of this thread or the active workspace; the same as resolveScope. */
    public static String clientId(CredentialStore store, Context context) {
        return resolveScope(store, context);
    }

    /** Same as scopeForWorkspace. */
    public static String resolveConnectionScope(Context context, JSONObject state) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        return scopeForWorkspace(context, state);
    }

    /** Runs work with the connection scope set for this thread; the same as withScope. */
    public static Object runWithScope(String scope, CancelCheck work) {
        return withScope(scope, work);
    }

    /** Reads an encrypted app file; the same as LocalDataStore.readEncrypted. */
    public final String readEncrypted(Context context, String name) {
        return LocalDataStore.instance.readEncrypted(context, name);
    }

    /** Rethrows any throwable, checked ones included, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so it never fails and the original throwable is
        // thrown as it is. Callers write "throw rethrow(e)" so the compiler sees a throw; no value
        // is ever returned.
        throw (T) thrown;
    }

}
