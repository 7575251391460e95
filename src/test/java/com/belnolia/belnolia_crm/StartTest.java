package com.belnolia.belnolia_crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AssistantRuntime;
import unnamed.ChannelMessenger;
import unnamed.MethodCall;
import unnamed.MethodCallCodec;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void storagePathsAnswersThroughTheChannel() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChannelMessenger messenger = AssistantRuntime.engine.dartRunner.messenger;
        AtomicReference<Object> reply = new AtomicReference<>();
        messenger.sendFromDart("belnolia.crm/native",
                MethodCallCodec.INSTANCE.encodeMethodCall(new MethodCall("storagePaths", 22, new HashMap<>())),
                r -> reply.set(r == null ? "notImplemented" : MethodCallCodec.INSTANCE.decodeEnvelope(r)));
        for (int i = 0; i < 200 && reply.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull(reply.get());
        Map paths = (Map) reply.get();
        assertEquals(activity.getFilesDir().getAbsolutePath(), paths.get("filesDir"));
    }
}
