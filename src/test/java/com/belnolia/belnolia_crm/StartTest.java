/*
 * Checks two plain channel answers: storagePaths reports the activity's files and cache
 * directories, and a method name the channel does not know answers with the notImplemented code.
 */
package com.belnolia.belnolia_crm;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class StartTest extends ChannelHarness {
    @Test
    public void storagePathsAnswersThroughTheChannel() {
        Map paths = (Map) call("storagePaths");
        assertEquals(activity.getFilesDir().getAbsolutePath(), paths.get("filesDir"));
        assertEquals(activity.getCacheDir().getAbsolutePath(), paths.get("cacheDir"));
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        assertEquals("notImplemented", error("noSuchMethod").code);
    }
}
