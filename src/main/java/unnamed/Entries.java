package unnamed;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.json.JSONObject;

/**
 * Several helpers under one name, most of them another name for a Pairs member: key/value
 * entries for map literals; argument and state checks; two coroutine state helpers; and the
 * wake-listening steps (the wake service's state lives in CrmWakeService, its logic in Pairs).
 */
public final class Entries {
    private Entries() {
    }

    /** A key and its value for a map literal. */
    public static KeyValue entry(String key, Object value) {
        return new KeyValue(key, value);
    }

    /** A key and its value for a map literal, as a Pair. */
    public static Pair of(String key, Object value) {
        return new Pair(key, value);
    }

    /** Throws NullPointerException ("null reference") when value is null. */
    public static void checkNotNull(Object value) {
        Pairs.checkNotNull(value);
    }

    /** Throws NullPointerException with the message when value is null. */
    public static void checkNotNull(Object value, String message) {
        Pairs.checkNotNullWithMessage(value, message);
    }

    /** Same as checkNotNull(value). */
    public static void requireNonNull(Object value) {
        checkNotNull(value);
    }

    /** Same as checkNotNull(value). */
    public static void tooLateToCancelState(Object value) {
        checkNotNull(value);
    }

    /** Throws IllegalStateException with the message when condition is false. */
    public static void checkState(String message, boolean condition) {
        Pairs.checkWithWarning(message, condition);
    }

    /** Throws IllegalArgumentException when condition is false. */
    public static void require(boolean condition) {
        Pairs.require(condition);
    }

    /** The state a job is left in while it waits for its children to complete. */
    public static final StateMarker completingWaitingChildrenState = Pairs.completingWaitingChildren;

    /** A boxed incomplete state's payload; any other state as it is. */
    public static Object unwrap(Object state) {
        return Pairs.unwrapPayload(state);
    }

    /** Copies stream into output until its end; neither is closed. */
    public static void copyStream(FileInputStream stream, OutputStream output) throws IOException {
        Pairs.copyStream(stream, output);
    }

    /** Stops wake listening: the service goes and any pending start is cancelled; gives {active: false}. */
    public static Map stopWakeListening(Context context) {
        return Pairs.disableWakeListening(context);
    }

    /** Same as stopWakeListening: wake listening stops when the start did not take. */
    public static Map stop(Context context) {
        return stopWakeListening(context);
    }

    /** Same as stopWakeListening: after a backup restore the wake session no longer matches. */
    public static Map restartWakeService(Context context) {
        return stopWakeListening(context);
    }

    /** Same as stopWakeListening: a requested wake session that no longer checks out is ended. */
    public static Map schedule(Context context) {
        return stopWakeListening(context);
    }

    /** The wake status ({active, paused, foreground}) once the service has started. */
    public static Map start(Context context) {
        return Pairs.wakeStatus(context);
    }

    /** True while the wake service runs and its account and business still check out. */
    public static boolean isWakeListeningEnabled(Context context) {
        return Pairs.resumeWake(context);
    }

    /** Same as isWakeListeningEnabled. */
    public static boolean isScheduled(Context context) {
        return isWakeListeningEnabled(context);
    }

    /**
     * Throws unless the microphone is free of wake listening: no start in progress, no previous
     * session still closing, and a running service paused with its recorder gone.
     */
    public static void ensureWakeListening(Context context) {
        Pairs.ensureVoiceIdle(context);
    }

    /** Same as ensureWakeListening, before a live call. */
    public static void ensureReady(Context context) {
        ensureWakeListening(context);
    }

    /** Pauses a running wake service and waits until it let go of the microphone, before a voice capture. */
    public static void pauseWakeService(Context context) {
        Pairs.pauseWake(context);
    }

    /** Throws unless request is still the current wake start and its account checks out. */
    public static void attach(Context context, StartRequest request) {
        Pairs.confirmWakeStart(context, request);
    }

    /** Text that changes when the active business or its access (user, epoch, role, scope) does. */
    public static String fingerprint(JSONObject state) {
        return Pairs.workspaceAccessKey(state);
    }

    /** Same as fingerprint. */
    public static String identityOf(JSONObject state) {
        return fingerprint(state);
    }
}
