/*
 * Routes channel method calls to native assistant features and also acts as a component factory
 * chosen by kind. onMethodCall checks the method name in a fixed order: connectivity, stopping
 * realtime audio, background realtime audio control, a ready-only set sent to the activity,
 * methods in the two action sets (run on the shared executor), wake listening control, background
 * voice, and finally dispatch to the open activity or a foreground_required error. Some branches
 * depend on whether the runtime reports ready and whether an activity is held. The static helpers
 * each build a message from their arguments and throw one exception type.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.belnolia.belnolia_crm.CrmWakeService;
import com.belnolia.belnolia_crm.MainActivity;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;

import java.io.IOException;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicLong;

public final class MethodCallHandler implements CallHandler, Marker, ComponentFactory {
    public final int kind;

    public MethodCallHandler(int kind) {
        this.kind = kind;
    }

    public static void throwIllegalArgument() {
        throw new IllegalArgumentException();
    }

    /**
     * The message is "offset (" followed by offset, separator, length and suffix, so callers
     * supply the punctuation.
     */
    public static void throwOffsetOutOfBounds(long offset, Object separator, long length, Object suffix) {
        throw new IndexOutOfBoundsException("offset (" + offset + separator + length + suffix);
    }

    public static void throwFragmentException(Object fragment, Object detail) {
        throw new FragmentException("Fragment " + fragment + detail);
    }

    public static void throwIOException(Object value, String prefix) throws IOException {
        String message = new StringBuilder(prefix).append(value).toString();
        throw new IOException(message);
    }

    public static void throwRuntime(String message) {
        throw new RuntimeException(message);
    }

    /**
     * The message pieces are appended in order: prefix, index, middle, size, suffix.
     */
    public static void throwIndexOutOfBounds(String prefix, int index, Object middle, int size, Object suffix) {
        throw new IndexOutOfBoundsException(new StringBuilder(prefix).append(index).append(middle).append(size).append(suffix).toString());
    }

    public static void throwIndexOutOfBounds(String prefix, long index) {
        throw new IndexOutOfBoundsException(new StringBuilder(prefix).append(index).toString());
    }

    public static void throwIllegalState(String prefix, Object first, Object second) {
        throw new IllegalStateException(new StringBuilder(prefix).append(first).append(second).toString());
    }

    /**
     * The message joins prefix, first, second, position, third and limit in that order.
     */
    public static void throwMessageException(String prefix, Object first, Object second, long position, Object third, long limit) throws MessageException {
        throw new MessageException(new StringBuilder(prefix).append(first).append(second).append(position).append(third).append(limit).toString());
    }

    public static void throwClassCast() {
        throw new ClassCastException();
    }

    public static void throwIllegalArgument(Object value, String prefix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value).toString());
    }

    public static void throwMessageError(String message) {
        throw new MessageError(message);
    }

    public static void throwNoSuchElement() {
        throw new NoSuchElementException();
    }

    public static void throwIllegalState(Object value, String prefix) {
        throw new IllegalStateException(new StringBuilder(prefix).append(value).toString());
    }

    public static void throwIndexOutOfBounds(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    public static void throwStateError(Object value, String prefix) {
        throw new IllegalStateException(new StringBuilder(prefix).append(value).toString().toString());
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    /** A failed requirement: IllegalArgumentException with the message, as throwIllegalArgument. */
    public static void throwIllegalArgumentMessage(String message) {
        throwIllegalArgument(message);
    }

    /** A failed check: IllegalStateException with the message. */
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    /** A beta update failure with its error code; BetaUpdateException gives the message. */
    public static void throwCustomError(String code) {
        throw new BetaUpdateException(code);
    }

    /** A state the caller never expects to reach. */
    public static void unexpected() {
        throw new IllegalStateException();
    }

    @Override
    public void onMethodCall(ArgumentMap call, ChannelReplyResult result) {
        AssistantRuntime assistantRuntime = AssistantRuntime.INSTANCE;
        // internetAvailable is answered before the activity, ready state or arguments are read.
        if (Intrinsics.areEqual((String) call.method, "internetAvailable")) {
            Context context = AssistantRuntime.appContext;
            if (context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("app");
                throw null;
            }
            Object systemService = context.getSystemService("connectivity");
            ConnectivityManager connectivityManager = (ConnectivityManager) systemService;
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            // Capabilities 12 and 16 are INTERNET and VALIDATED, so the answer is true only when
            // the active network claims internet and has been validated. No active network yields
            // null capabilities and false.
            result.success(networkCapabilities != null && networkCapabilities.hasCapability(12) && networkCapabilities.hasCapability(16));
            return;
        }
        MainActivity mainActivity = (MainActivity) AssistantRuntime.activityRef.get();
        boolean isReady = AssistantRuntime.isReady();
        Object arguments = call.arguments;
        Map map;
        if (arguments instanceof Map) {
            map = (Map) arguments;
        } else {
            map = null;
        }
        // Non-map or null arguments become an empty map, so every map.get below returns null and
        // the defaults apply.
        if (map == null) {
            map = EmptyMap.INSTANCE;
        }
        if (Intrinsics.areEqual((String) call.method, "stopRealtimeAudio")) {
            // stopRealtimeAudio is handled whether or not the runtime is ready; with no call
            // manager it simply succeeds with null.
            LiveVoiceCallManager realtimeCall = AssistantRuntime.runtime;
            if (realtimeCall != null) {
                Object requestIdValue = map.get("requestId");
                String callId = requestIdValue instanceof String ? (String) requestIdValue : null;
                LiveVoiceCallManager.finishCall(realtimeCall, callId == null ? "" : callId, null, new ResultAdapter(result, 0), 2);
                return;
            }
            result.success(null);
            return;
        }
        // These three are served from the background call only when not ready; when ready they
        // fall through to the later branches.
        if (!isReady && ArraySets.setOf(new String[]{"writeRealtimeAudio", "setRealtimeMuted", "clearRealtimePlayback"}).contains((String) call.method)) {
            try {
                LiveVoiceCallManager liveCall = AssistantRuntime.requireRuntime();
                Object requestIdValue = map.get("requestId");
                String requestId = requestIdValue instanceof String ? (String) requestIdValue : null;
                if (requestId == null) {
                    requestId = "";
                }
                // The request must target the active background call or a still connected one
                boolean isActiveCall = false;
                if (liveCall.canRunInBackground()) {
                    ActiveCall activeCall = liveCall.activeCall;
                    String activeCallId = null;
                    if (activeCall != null && liveCall.canRunInBackground()) {
                        activeCallId = activeCall.session.id;
                    }
                    isActiveCall = Intrinsics.areEqual(activeCallId, requestId);
                }
                // For example, requestId "" with no matching active call and no connected call
                // throws here and is reported as live_call_unavailable.
                if (!isActiveCall && !liveCall.isCallConnected(requestId)) {
                    throw new IllegalArgumentException("This background call has ended.");
                }
                String method = (String) call.method;
                Map response;
                if (Intrinsics.areEqual(method, "writeRealtimeAudio")) {
                    Object pcmValue = map.get("pcm");
                    byte[] pcm = pcmValue instanceof byte[] ? (byte[]) pcmValue : null;
                    if (pcm == null) {
                        throw new IllegalStateException("PCM bytes are required.");
                    }
                    response = liveCall.writeAudio(requestId, pcm);
                } else if (Intrinsics.areEqual(method, "setRealtimeMuted")) {
                    // Muting is on only when the argument is exactly Boolean.TRUE; a missing value
                    // or the string "true" unmutes.
                    response = liveCall.setMuted(requestId, Intrinsics.areEqual(map.get("muted"), Boolean.TRUE));
                } else {
                    // The remaining method of the three, clearRealtimePlayback, flushes playback
                    // and answers null.
                    liveCall.flushPlayback(requestId);
                    response = null;
                }
                result.success(response);
                return;
            } catch (Exception e) {
                // Failures from requireRuntime, the checks above and the call manager all end
                // here, with the exception's message.
                result.error("live_call_unavailable", e.getMessage(), null);
                return;
            }
        }
        // When ready, these go straight to the activity, ahead of the action-set checks: the open
        // app's state reads and writes also apply its screen settings and the invitation job.
        if (isReady && ArraySets.setOf(new String[]{"contactsSearch", "getLaunchAction", "readState", "writeState"}).contains((String) call.method)) {
            try {
                // Being ready without a held activity still refuses these methods with
                // foreground_required.
                if (mainActivity == null) {
                    result.error("foreground_required", "Open Circles AI to use this action. Background work cannot request permissions, open apps, send messages, reset data or export files.", null);
                    return;
                }
                mainActivity.dispatchBridgeCall(call, result);
                return;
            } catch (Exception e2) {
                result.error("native_error", e2.getMessage(), null);
                return;
            }
        }
        Set set = AssistantBridge.foregroundActions;
        String str2 = (String) call.method;
        // A method in either action set skips every branch below and goes to the executor at the
        // end of the method.
        if (!AssistantBridge.foregroundActions.contains(str2) && !AssistantBridge.assistantJobActions.contains(str2)) {
            if (Intrinsics.areEqual((String) call.method, "stopWakeListening")) {
                AtomicLong wakeGeneration = CrmWakeService.generation;
                Context context = AssistantRuntime.appContext;
                if (context == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("app");
                    throw null;
                }
                // stopWakeListening is answered synchronously, ready or not, with the value from
                // Entries.stopWakeListening.
                result.success(Entries.stopWakeListening(context));
                return;
            }
            if (ArraySets.setOf(new String[]{"wakeListeningStatus", "setWakeCapturePaused", "wakeHeartbeat"}).contains((String) call.method)) {
                // The wake status calls run on the shared executor; the CardRunnable receives
                // result and answers later.
                AssistantRuntime.executor.execute(new CardRunnable(0, call, map, result));
                return;
            }
            if (!isReady && ArraySets.setOf(new String[]{"startVoiceCapture", "stopVoiceCapture", "cancelVoiceCapture", "speakAssistant", "stopAssistantSpeech", "playAssistantCallCue"}).contains((String) call.method)) {
                try {
                    // Only these three start capture or sound, so only they require wake listening
                    // to be enabled; stop and cancel are always allowed.
                    if (ArraySets.setOf(new String[]{"startVoiceCapture", "speakAssistant", "playAssistantCallCue"}).contains((String) call.method)) {
                        AtomicLong wakeGeneration = CrmWakeService.generation;
                        Context context = AssistantRuntime.appContext;
                        if (context == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("app");
                            throw null;
                        }
                        if (!Entries.isWakeListeningEnabled(context)) {
                            throw new IllegalArgumentException("Open the app or explicitly enable wake listening before using voice in the background.");
                        }
                    }
                    Object requestIdValue = map.get("requestId");
                    String requestId = requestIdValue instanceof String ? (String) requestIdValue : null;
                    if (requestId == null) {
                        requestId = "";
                    }
                    String voiceMethod = (String) call.method;
                    Object response;
                    // A null method is mapped to "" because a switch on a null String throws
                    // NullPointerException.
                    switch (voiceMethod == null ? "" : voiceMethod) {
                        case "stopVoiceCapture": {
                            RecordingSession recording = AssistantRuntime.requireBridge().recording;
                            // Stopping only flags the session whose id matches; the reply true or
                            // false says whether one did.
                            if (recording != null && Intrinsics.areEqual(recording.sessionId, requestId)) {
                                recording.stopRequested = true;
                                response = true;
                            } else {
                                response = false;
                            }
                            break;
                        }
                        case "stopAssistantSpeech":
                            AssistantRuntime.requireBridge().stopSpeaking();
                            response = null;
                            break;
                        case "cancelVoiceCapture":
                            VoiceController.cancelCapture(AssistantRuntime.requireBridge(), requestId, null, 2);
                            response = null;
                            break;
                        case "speakAssistant": {
                            AtomicLong wakeGeneration = CrmWakeService.generation;
                            Context context = AssistantRuntime.appContext;
                            if (context == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("app");
                                throw null;
                            }
                            Entries.ensureWakeListening(context);
                            VoiceController voiceController = AssistantRuntime.requireBridge();
                            Object textValue = map.get("text");
                            String text = textValue instanceof String ? (String) textValue : null;
                            if (text == null) {
                                text = "";
                            }
                            Object languageValue = map.get("language");
                            voiceController.speak(requestId, text, languageValue instanceof String ? (String) languageValue : null);
                            response = null;
                            break;
                        }
                        case "startVoiceCapture": {
                            Context context = AssistantRuntime.appContext;
                            if (context == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("app");
                                throw null;
                            }
                            // 0 is PackageManager.PERMISSION_GRANTED; any other value means the
                            // microphone permission is missing.
                            if (context.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
                                throw new IllegalArgumentException("Open the app and allow Microphone first.");
                            }
                            AtomicLong wakeGeneration = CrmWakeService.generation;
                            Context serviceContext = AssistantRuntime.appContext;
                            if (serviceContext == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("app");
                                throw null;
                            }
                            Entries.ensureWakeListening(serviceContext);
                            VoiceController voiceController = AssistantRuntime.requireBridge();
                            Object modeValue = map.get("mode");
                            String mode = modeValue instanceof String ? (String) modeValue : null;
                            if (mode == null) {
                                mode = "vad";
                            }
                            Object maxSecondsValue = map.get("maxSeconds");
                            Integer maxSeconds = maxSecondsValue instanceof Integer ? (Integer) maxSecondsValue : null;
                            // maxSeconds defaults to 120 when missing or not an Integer, and mode
                            // defaults to "vad".
                            response = voiceController.startRecording(maxSeconds != null ? maxSeconds.intValue() : 120, requestId, mode);
                            break;
                        }
                        // The only method left from the voice set is playAssistantCallCue; a
                        // missing event becomes "".
                        default: {
                            VoiceController voiceController = AssistantRuntime.requireBridge();
                            Object eventValue = map.get("event");
                            String event = eventValue instanceof String ? (String) eventValue : null;
                            response = voiceController.playCue(event == null ? "" : event);
                            break;
                        }
                    }
                    result.success(response);
                    return;
                } catch (Exception e3) {
                    // Every failure in the voice branch, including the permission and wake
                    // listening checks, is reported as foreground_required with its message.
                    result.error("foreground_required", e3.getMessage(), null);
                    return;
                }
            }
            // Any other method runs only through the open activity while ready; otherwise the
            // caller gets the fixed foreground_required refusal below.
            if (isReady && mainActivity != null) {
                try {
                    mainActivity.dispatchBridgeCall(call, result);
                    return;
                } catch (Exception e4) {
                    result.error("native_error", e4.getMessage(), null);
                    return;
                }
            }
            result.error("foreground_required", "Open Circles AI to use this action. Background work cannot request permissions, open apps, send messages, reset data or export files.", null);
            return;
        }
        GenerationHolder generationHolder = AssistantRuntime.jobStore;
        long generation;
        // The generation is read under the holder's lock, so the task gets one snapshot of the
        // current job generation.
        synchronized (generationHolder) {
            generation = generationHolder.generation;
        }
        // The task carries that generation, the argument map, the ready flag and result, and
        // answers the call itself.
        AssistantRuntime.executor.execute(new AssistantWorkTask(call, generation, map, isReady, result));
    }

    @Override
    public Object resolve(ComponentResolver componentResolver) {
        switch (this.kind) {
            case 9: {
                Set set = componentResolver.getSet(ScopeKey.of(ProviderKey.class));
                Singleton shared = Singleton.instance;
                // Double-checked creation gives every kind-9 provider the same shared Singleton
                // instance.
                if (shared == null) {
                    synchronized (Singleton.class) {
                        shared = Singleton.instance;
                        if (shared == null) {
                            shared = new Singleton(0);
                            Singleton.instance = shared;
                        }
                    }
                }
                return new SetProvider(set, shared);
            }
            case 11:
                return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
            case 12:
                return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
            case 13:
                return (ScheduledExecutorService) ExecutorsRegistrar.b.get();
            case 14: {
                LazyValue backgroundExecutor = ExecutorsRegistrar.a;
                return MainThreadExecutor.INSTANCE;
            }
            default:
                return FirebaseInstallationsRegistrar.a(componentResolver);
        }
    }
}
