package com.belnolia.belnolia_crm;

import android.content.Intent;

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

    @Before
    public void launch() {
        AssistantRuntime.engine = null;
        AssistantRuntime.activityRef = new WeakReference<>(null);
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

    /** Sends a call as Dart does and returns its result; an error reply throws ChannelError. */
    public Object call(String method, Map<String, Object> arguments) {
        AtomicReference<Object[]> outcome = new AtomicReference<>();
        messenger.sendFromDart(CHANNEL,
                MethodCallCodec.INSTANCE.encodeMethodCall(new MethodCall(method, 22, arguments)),
                reply -> {
                    if (reply == null) {
                        outcome.set(new Object[] {"notImplemented"});
                        return;
                    }
                    try {
                        outcome.set(new Object[] {"result", MethodCallCodec.INSTANCE.decodeEnvelope(reply)});
                    } catch (ErrorEnvelopeException e) {
                        outcome.set(new Object[] {"error", new ChannelError(e.code, e.getMessage())});
                    }
                });
        idleUntil(() -> outcome.get() != null);
        Object[] answer = outcome.get();
        if (answer == null) throw new AssertionError(method + ": no reply");
        if (answer[0].equals("notImplemented")) throw new ChannelError("notImplemented", method);
        if (answer[0].equals("error")) throw (ChannelError) answer[1];
        return answer[1];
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
