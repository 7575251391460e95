package com.belnolia.belnolia_crm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.FileProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AssistantRuntime;
import unnamed.ChannelMessenger;
import unnamed.ErrorEnvelopeException;
import unnamed.MethodCall;
import unnamed.MethodCallCodec;

/**
 * Launches MainActivity as Android does and plays the Dart side on belnolia.crm/native, as the
 * host example does. Robolectric keeps app statics between tests, so the engine is rebuilt for
 * each test's application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ChannelHarness {
    public static final String CHANNEL = "belnolia.crm/native";
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    public ChannelMessenger messenger;
    /** Calls the app made toward Dart, in order. */
    public final List<MethodCall> toDart = Collections.synchronizedList(new ArrayList<>());

    /** A Dart-side error reply. */
    public static final class ChannelError extends RuntimeException {
        public final String code;

        ChannelError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public Intent launchIntent() {
        return new Intent(Intent.ACTION_MAIN);
    }

    /**
     * What each test starts from: an empty keystore, no file roots cached for another data dir, and
     * no engine, job or service left in the app's statics by an earlier test (Robolectric keeps them).
     */
    public static void freshDevice() {
        DeviceKeyStore.install();
        FileProvider.rootsByAuthority.clear();
        AssistantRuntime.engine = null;
        AssistantRuntime.nativeChannel = null;
        AssistantRuntime.activityRef = new WeakReference<>(null);
        AssistantRuntime.foreground = false;
        AssistantRuntime.wakeRequested = false;
        AssistantRuntime.pendingJobs.clear();
        AssistantRuntime.jobStore.stopped.clear();
        CrmLiveCallService.activeService = null;
        CrmLiveCallService.activeRequest = null;
        CrmLiveCallService.pendingRequest = null;
    }

    @Before
    public void launch() {
        freshDevice();
        controller = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup();
        activity = controller.get();
        messenger = AssistantRuntime.engine.dartRunner.messenger;
        messenger.setDartHandler(CHANNEL, (message, reply) -> {
            toDart.add(MethodCallCodec.INSTANCE.decodeMethodCall(message));
            reply.reply(MethodCallCodec.INSTANCE.encodeValue(null));
        });
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /** Builds an argument map from key, value pairs. */
    public static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Sends a call as Dart does without waiting; the holder gets {result} or the ChannelError once answered. */
    public AtomicReference<Object> send(String method, Map<String, Object> arguments) {
        AtomicReference<Object> answer = new AtomicReference<>();
        messenger.sendFromDart(CHANNEL,
                MethodCallCodec.INSTANCE.encodeMethodCall(new MethodCall(method, 22, arguments)),
                reply -> {
                    if (reply == null) {
                        answer.set(new ChannelError("notImplemented", method));
                        return;
                    }
                    try {
                        answer.set(new Object[] {MethodCallCodec.INSTANCE.decodeEnvelope(reply)});
                    } catch (ErrorEnvelopeException e) {
                        answer.set(new ChannelError(e.code, e.getMessage()));
                    }
                });
        return answer;
    }

    public AtomicReference<Object> send(String method, Object... keyValues) {
        return send(method, args(keyValues));
    }

    /** Waits for the answer of a sent call: returns its result; an error reply throws ChannelError. */
    public static Object await(AtomicReference<Object> answer) {
        idleUntil(() -> answer.get() != null);
        Object value = answer.get();
        if (value == null) throw new AssertionError("no reply");
        if (value instanceof ChannelError) throw (ChannelError) value;
        return ((Object[]) value)[0];
    }

    /** The error a sent call answers with; fails when it succeeds. */
    public static ChannelError awaitError(AtomicReference<Object> answer) {
        try {
            throw new AssertionError("succeeded with " + await(answer));
        } catch (ChannelError e) {
            return e;
        }
    }

    /** Sends a call as Dart does and returns its result; an error reply throws ChannelError. */
    public Object call(String method, Map<String, Object> arguments) {
        try {
            return await(send(method, arguments));
        } catch (AssertionError e) {
            throw new AssertionError(method + ": " + e.getMessage());
        }
    }

    public Object call(String method, Object... keyValues) {
        return call(method, args(keyValues));
    }

    /** The error a call answers with; fails when it succeeds. */
    public ChannelError error(String method, Object... keyValues) {
        try {
            Object result = call(method, args(keyValues));
            throw new AssertionError(method + " succeeded with " + result);
        } catch (ChannelError e) {
            return e;
        }
    }

    /** The last activity answer() answered (a document picker, a chooser...). */
    public Intent picker;

    /**
     * Answers the activity a sent call opened for a result, checking its action, and returns the
     * call's answer; an error reply (before or after) throws ChannelError.
     */
    public Object answer(AtomicReference<Object> pending, String action, int code, Intent data) {
        idleUntil(() -> pending.get() != null || shadowOf(activity).peekNextStartedActivityForResult() != null);
        if (pending.get() instanceof ChannelError) throw (ChannelError) pending.get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null) throw new AssertionError("no " + action + " opened; answered " + pending.get());
        picker = request.intent;
        assertEquals(action, picker.getAction());
        shadowOf(activity).receiveResult(picker, code, data);
        return await(pending);
    }

    /** The error a sent call answers with once its picker returns data; fails when it succeeds. */
    public ChannelError failure(AtomicReference<Object> pending, String action, Intent data) {
        try {
            throw new AssertionError(action + " succeeded with " + answer(pending, action, Activity.RESULT_OK, data));
        } catch (ChannelError e) {
            return e;
        }
    }

    /** Runs the main looper until condition holds or 10 s pass; background work runs meanwhile. */
    public static void idleUntil(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
