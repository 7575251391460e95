// Stands in for the phone's microphone and built-in speaker, which Robolectric's audio shadows lack.
package com.belnolia.belnolia_crm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;

/** The microphone delivers 20 ms of silence per read, in real time; the built-in speaker serves calls. */
public final class PhoneAudio {
    private PhoneAudio() {
    }

    public static void install(Context context) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        shadowOf(context.getSystemService(AudioManager.class)).addAvailableCommunicationDevice(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build(), false);
    }
}
