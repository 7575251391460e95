// Stands in for the phone's MediaRecorder, whose encoder writes the recording to the output file while it records; Robolectric's writes nothing.
package com.belnolia.belnolia_crm;

import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * While recording, the output file grows every 100 ms of the main looper's clock by what the
 * encoder makes of that time at its bit rate; stopping writes the last stretch. The microphone
 * hears silence here, so the bytes are zeros: no AAC frames or MP4 boxes are made.
 */
@Implements(MediaRecorder.class)
public class DeviceMediaRecorder extends ShadowMediaRecorder {
    /** The AAC format (rate, channels, bit rate) each output file was recorded at, by path; the phone reads memos by it. */
    static final Map<String, MediaFormat> formats = new ConcurrentHashMap<>();
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable writer = this::write;
    /** The clock time up to which audio is in the file. */
    long writtenUntil;

    @Override
    @Implementation
    protected void start() {
        super.start();
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", getAudioSamplingRate(), Math.max(1, getAudioChannels()));
        format.setInteger(MediaFormat.KEY_BIT_RATE, getAudioEncodingBitRate());
        formats.put(getOutputPath(), format);
        writtenUntil = SystemClock.elapsedRealtime();
        handler.postDelayed(writer, 100);
    }

    @Override
    @Implementation
    protected void stop() {
        handler.removeCallbacks(writer);
        if (getState() == STATE_RECORDING) append();
        super.stop();
    }

    @Override
    @Implementation
    protected void release() {
        handler.removeCallbacks(writer);
        super.release();
    }

    void write() {
        append();
        handler.postDelayed(writer, 100);
    }

    /** Appends bitRate / 8 bytes for each second recorded since the last write. */
    void append() {
        long now = SystemClock.elapsedRealtime();
        int bytes = (int) ((now - writtenUntil) * getAudioEncodingBitRate() / 8000);
        writtenUntil = now;
        if (bytes <= 0) return;
        try (FileOutputStream out = new FileOutputStream(getOutputPath(), true)) {
            out.write(new byte[bytes]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
