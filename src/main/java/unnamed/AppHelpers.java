/*
 * Collects unrelated static helpers: notification checks, validation of a stored cloud session and
 * of subscription-management links, binary searches over primitive arrays, lazy main-thread
 * lookups, resource closing, and coroutine start and interception helpers. Most of them stand
 * alone. isMainThread and getMainHandler share lazily filled static fields. closeQuietly and
 * ensureParentDirectory rethrow checked exceptions as unchecked ones through rethrowUnchecked.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppHelpers {
    /**
     * Filled from the main looper on the first isMainThread call and reused after that.
     */
    public static Thread mainThread;
    /**
     * Volatile so that getMainHandler's unlocked first check sees a fully built Handler.
     */
    public static volatile Handler mainHandler;
    public static final int[] EMPTY_INT_ARRAY = new int[0];
    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
    public static final NamedSymbol NONE = new NamedSymbol(1, "NONE");
    public static final NamedSymbol PENDING = new NamedSymbol(1, "PENDING");
    /**
     * Guards only the creation of mainHandler.
     */
    public static final Object LOCK = new Object();

    /**
     * On API 33 and above, a denied POST_NOTIFICATIONS runtime permission returns false even if
     * the app-level switch is on. Lower versions go straight to the NotificationManager switch.
     */
    public static boolean isNotificationsEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= 33 && context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return context.getSystemService(NotificationManager.class).areNotificationsEnabled();
    }

    public static void clearInboxNotification(Context context) {
        // Cancels the notification posted under this fixed id with no tag, then drops the "last"
        // entry from the preferences file. apply() writes that change asynchronously.
        context.getSystemService(NotificationManager.class).cancel(278302);
        context.getSharedPreferences("team_calendar_inbox", 0).edit().remove("last").apply();
    }

    /**
     * The CLOSED marker throws IllegalStateException. Any other value is cast, so a
     * non-ChannelSegment throws ClassCastException.
     */
    public static final ChannelSegment toSegment(Object obj) {
        if (obj == Checks.CLOSED) {
            CheckFailures.error("Does not contain segment");
            return null;
        }
        return (ChannelSegment) obj;
    }

    /**
     * Builds an Identity only when the stored session, its user, the encrypted local data's
     * workspace settings and the account state all agree; any failed check returns null. Malformed
     * JSON in either store throws JSONException instead of returning null.
     */
    public static Identity loadCloudSession(Context context) throws JSONException {
        JSONObject cloudWorkspace;
        String userId;
        String credential = CredentialStore.INSTANCE.getCredential(context, "cloud.session");
        if (credential == null) {
            return null;
        }
        JSONObject session = new JSONObject(credential);
        JSONObject user = session.optJSONObject("user");
        // optString gives "" rather than null for a missing key, so a session without an id passes
        // here and is rejected by the isEmpty check below.
        if (user == null || (userId = user.optString("id")) == null) {
            return null;
        }
        String readEncrypted = LocalDataStore.INSTANCE.readEncrypted(context, "crm.bin");
        if (readEncrypted == null) {
            // A missing data file is treated as an empty object, which then fails the settings
            // check and returns null.
            readEncrypted = "{}";
        }
        JSONObject crm = new JSONObject(readEncrypted);
        JSONObject settings = crm.optJSONObject("settings");
        if (settings == null || (cloudWorkspace = settings.optJSONObject("cloudWorkspace")) == null) {
            return null;
        }
        String teamId = cloudWorkspace.optString("teamId");
        String accessToken = session.optString("accessToken");
        // Rejects the session in any of these cases: user id, token or team id is empty; the
        // session user differs from the cloud account user or from the workspace's userId; the
        // workspace is blocked or its scope is "locked"; or ChannelUtils.hasAccessNotice(session)
        // returns true.
        if (KotlinTextUtils.isEmpty(userId) || KotlinTextUtils.isEmpty(accessToken) || KotlinTextUtils.isEmpty(teamId) || !CloudAccountManager.getCloudUserId(context).equals(userId) || !Checks.areEqual(cloudWorkspace.optString("userId"), userId) || cloudWorkspace.optBoolean("blocked") || Checks.areEqual(cloudWorkspace.optString("scope"), "locked") || ChannelUtils.hasAccessNotice(session)) {
            return null;
        }
        // Any non-empty removal marker blocks the session, whatever its value.
        String removalPending = settings.optString("accountRemovalPending");
        if (!KotlinTextUtils.isEmpty(removalPending)) {
            return null;
        }
        // A business that is being reset also yields no identity, even when every other check
        // passed.
        if (BusinessResetter.isResetting(CloudAccountManager.getActiveBusinessId(crm))) {
            return null;
        }
        return new Identity(userId, teamId, CloudAccountManager.getActiveBusinessId(crm), accessToken);
    }

    /**
     * Accepts lengths from 1 to 2048 characters. Each failed check passes its own message to
     * ErrorHelpers.throwIllegalArgumentMessage.
     */
    public static Uri parseSubscriptionUri(String str) {
        if (str.length() < 1 || str.length() >= 2049) {
            ErrorHelpers.throwIllegalArgumentMessage("This subscription link is invalid.");
            return null;
        }
        Uri parse = Uri.parse(str);
        // Requires an exact shape: https, that host, no user info, port or fragment, the exact
        // path, and query names equal to the set {sku, package} with each name present once. For
        // example, "?sku=a&sku=b&package=x" fails because sku appears twice, and any extra
        // parameter fails the set comparison.
        if (!Checks.areEqual(parse.getScheme(), "https") || !Checks.areEqual(parse.getHost(), "play.google.com") || parse.getUserInfo() != null || parse.getPort() != -1 || parse.getFragment() != null || !Checks.areEqual(parse.getPath(), "/store/account/subscriptions") || !Checks.areEqual(parse.getQueryParameterNames(), FlowArrayAdapter.setOf(new String[]{"sku", "package"})) || parse.getQueryParameters("sku").size() != 1 || parse.getQueryParameters("package").size() != 1) {
            ErrorHelpers.throwIllegalArgumentMessage("This subscription management link is not allowed.");
            return null;
        }
        // The package parameter must equal this app's own id before the sku is checked.
        if (Checks.areEqual(parse.getQueryParameter("package"), "com.belnolia.belnolia_crm")) {
            // The sku must be 1 to 150 characters: a lowercase letter or digit first, then
            // lowercase letters, digits, '.', '_' or '-'. "pro_monthly" passes and "Pro" fails. An
            // empty "sku=" becomes "" and fails because at least one character is required.
            Pattern pattern = Pattern.compile("^[a-z0-9][a-z0-9._-]{0,149}$");
            String sku = parse.getQueryParameter("sku");
            if (pattern.matcher(sku == null ? "" : sku).matches()) {
                return parse;
            }
        }
        ErrorHelpers.throwIllegalArgumentMessage("This subscription does not belong to this app.");
        return null;
    }

    public static final boolean isUnset(Object value) {
        return value == Checks.CLOSED;
    }

    /**
     * Searches the first i entries of an ascending array for j. It returns the index of a match,
     * or -(insertionPoint + 1) when there is none. The unsigned shift keeps the midpoint correct
     * even if low + high overflows int. Example: {2, 5, 9}, i = 3, j = 6: mid 1 (5 < 6) sets low
     * to 2, mid 2 (9 > 6) sets high to 1, and the loop ends returning -3.
     */
    public static final int binarySearchLongs(long[] jArr, int i, long j) {
        int i2 = i - 1;
        int i3 = 0;
        while (i3 <= i2) {
            int i4 = (i3 + i2) >>> 1;
            long j2 = jArr[i4];
            if (j2 < j) {
                i3 = i4 + 1;
            } else {
                if (j2 <= j) {
                    return i4;
                }
                i2 = i4 - 1;
            }
        }
        return -(i3 + 1);
    }

    /**
     * Same search over ints. Example: {1, 4}, i = 2, target 4: mid 0 (1 < 4) sets low to 1, then
     * mid 1 matches and returns 1.
     */
    public static final int binarySearchInts(int[] iArr, int i, int i2) {
        int i3 = i - 1;
        int i4 = 0;
        while (i4 <= i3) {
            int i5 = (i4 + i3) >>> 1;
            int i6 = iArr[i5];
            if (i6 < i2) {
                i4 = i5 + 1;
            } else {
                if (i6 <= i2) {
                    return i5;
                }
                i3 = i5 - 1;
            }
        }
        return -(i4 + 1);
    }

    /**
     * Compares by identity against the main looper's thread, which is looked up once and cached.
     */
    public static boolean isMainThread(Thread thread) {
        if (mainThread == null) {
            mainThread = Looper.getMainLooper().getThread();
        }
        return thread == mainThread;
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two racing callers from
     * each creating a Handler.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (LOCK) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    /**
     * Formats the message only on failure. String.format means the template uses %s-style
     * placeholders.
     */
    public static void checkArgument(boolean expression, String errorMessageTemplate, Object... errorMessageArgs) {
        if (expression) {
            return;
        }
        throw new IllegalArgumentException(String.format(errorMessageTemplate, errorMessageArgs));
    }

    /**
     * Flag 128 is PackageManager.GET_META_DATA, without which metaData is not filled. A failed
     * package lookup, absent metadata or a missing key all give false.
     */
    public static boolean isContentSizingEnabled(Context context) {
        Context applicationContext = context.getApplicationContext();
        BaseBundle bundle = null;
        try {
            PackageManager packageManager = applicationContext.getPackageManager();
            bundle = packageManager.getApplicationInfo(applicationContext.getPackageName(), 128).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ContentSizingFlag", "Could not get metadata", e);
        }
        return bundle != null && bundle.getBoolean("io.flutter.embedding.android.EnableContentSizing", false);
    }

    /**
     * Does nothing for a null closeable. When a cause is given, a failure while closing is added
     * to that cause as suppressed instead of being thrown. With no cause, close() is called
     * directly and any throwable is rethrown unchecked.
     */
    public static final void closeQuietly(AutoCloseable closeable, Throwable cause) {
        try {
            if (closeable != null) {
                if (cause != null) {
                    try {
                        MiscHelpers.closeResource(closeable);
                        return;
                    } catch (Throwable suppressed) {
                        ListUtils.addSuppressed(cause, suppressed);
                        return;
                    }
                }
                if (closeable instanceof AutoCloseable) {
                    closeable.close();
                    return;
                }
                if (!(closeable instanceof ExecutorService)) {
                    if (closeable instanceof TypedArray) {
                        ((TypedArray) closeable).recycle();
                        return;
                    } else if (closeable instanceof MediaMetadataRetriever) {
                        ((MediaMetadataRetriever) closeable).release();
                        return;
                    } else if (!(closeable instanceof MediaDrm)) {
                        ErrorHelpers.throwIllegalArgument();
                        return;
                    } else {
                        ((MediaDrm) closeable).release();
                        return;
                    }
                }
                ExecutorService executorService = (ExecutorService) closeable;
                if (executorService == ForkJoinPool.commonPool()) {
                    return;
                }
                if (executorService.isTerminated()) {
                    return;
                }
                executorService.shutdown();
                int i = 0;
                boolean z = false;
                while (!z) {
                    try {
                        z = executorService.awaitTermination(1L, TimeUnit.DAYS);
                    } catch (InterruptedException interrupted) {
                        // Force shutdown once, then keep waiting and restore the interrupt afterwards
                        if (i == 0) {
                            executorService.shutdownNow();
                            i = 1;
                        }
                    }
                }
                if (i != 0) {
                    Thread.currentThread().interrupt();
                }
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Canonicalizing first resolves relative paths and ".." to the real parent. A file at the
     * filesystem root has no parent and returns without doing anything.
     */
    public static void ensureParentDirectory(File file) {
        try {
            File parentFile = file.getCanonicalFile().getParentFile();
            if (parentFile == null) {
                return;
            }
            parentFile.mkdirs();
            // mkdirs returns false when the directory already exists, so success is judged by
            // isDirectory, not by mkdirs' result.
            if (parentFile.isDirectory()) {
                return;
            }
            String valueOf = String.valueOf(file);
            // The capacity adds 39, the length of the literal prefix, to the path length. This
            // IOException and any IOException from getCanonicalFile are rethrown unchecked.
            throw new IOException(new StringBuilder(valueOf.length() + 39).append("Unable to create parent directories of ").append(valueOf).toString());
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Null-safe equality: two nulls are equal, and a null never equals a non-null.
     */
    public static boolean objectsEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Sums element hashes with null counted as 0, so the result does not depend on order and
     * matches the Set.hashCode rule. Int overflow wraps silently.
     */
    public static int hashCodeOfIterable(ElementSet set) {
        int hashCode;
        Iterator<?> iterator = set.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (next != null) {
                hashCode = next.hashCode();
            } else {
                hashCode = 0;
            }
            i += hashCode;
        }
        return i;
    }

    /**
     * Picks the continuation by the holder's context: the EmptyNode context gets a
     * RestrictedContinuation, and any other context gets a WrappedContinuation carrying it.
     * checkArity confirms the function takes two arguments before it is called with obj and that
     * continuation, and its result is returned as is.
     */
    public static Object startCoroutineUnintercepted(BinaryFunction function, Object obj, Holder holder) {
        BaseContinuation continuation;
        JobOwner value = holder.getContext();
        EmptyNode emptyNode = EmptyNode.INSTANCE;
        if (value == emptyNode) {
            continuation = new RestrictedContinuation(holder);
            if (holder != null && holder.getContext() != emptyNode) {
                ErrorHelpers.throwIllegalArgumentMessage("Coroutines with restricted suspension must have EmptyCoroutineContext");
                throw null;
            }
        } else {
            continuation = new WrappedContinuation(holder, value);
        }
        ArityChecks.checkArity(2, function);
        return function.invoke(obj, continuation);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Caches the intercepted continuation on the state so repeated calls return the same object. A
     * holder that is not a ContinuationImpl comes back unchanged. With no interceptor in the
     * context, the state itself is cached.
     */
    public static Holder intercepted(Holder holder) {
        ContinuationImpl continuationState;
        Value interceptor;
        if (holder instanceof ContinuationImpl) {
            continuationState = (ContinuationImpl) holder;
        } else {
            continuationState = null;
        }
        // The assignment reads the cached value. When it is already set, that object is returned
        // without consulting the context again.
        if (continuationState != null && (holder = continuationState.intercepted) == null) {
            interceptor = (Value) continuationState.getContext().get(InterceptorKey.INSTANCE);
            if (interceptor != null) {
                holder = new InterceptedContinuation(interceptor, continuationState);
            } else {
                holder = continuationState;
            }
            continuationState.intercepted = holder;
        }
        return holder;
    }

    public abstract void onActiveChanged(boolean z);

    public abstract void onPausedChanged(boolean z);
}
