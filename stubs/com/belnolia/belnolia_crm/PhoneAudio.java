// Stands in for the phone's microphone, built-in speaker and media player, which Robolectric's audio shadows lack.
package com.belnolia.belnolia_crm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * The microphone delivers 20 ms of silence per read, in real time; the built-in speaker serves calls. The
 * media player plays a WAV for the length its header gives and a memo of the phone's recorder for its size
 * at the bit rate it was recorded at; it has no decoder for other files.
 */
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
        // The player is handed a descriptor (the viewer's case): the source is named by the audio read through it.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                // Not closed: the descriptor stays its owner's.
                long ms = lengthMs(new FileInputStream(fd).getChannel(), offset);
                if (ms < 0) return fd + "+" + offset;
                String audio = "audio of " + ms + " ms";
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new MediaInfo((int) ms, 0));
                return audio;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /**
     * The length in ms of the audio from offset on: a WAV's data chunk size (as far as the file holds it) over
     * the byte rate of its fmt chunk; a recorder memo's size at its bit rate, the memo being the recorder's
     * output file that holds these bytes; -1 for anything else.
     */
    static long lengthMs(FileChannel in, long offset) throws IOException {
        long size = in.size() - offset;
        if (tag(in, offset).equals("RIFF") && tag(in, offset + 8).equals("WAVE")) {
            long byteRate = 0;
            for (long at = offset + 12; at + 8 <= in.size(); at += 8 + (u32(in, at + 4) + 1) / 2 * 2) {
                if (tag(in, at).equals("fmt ")) byteRate = u32(in, at + 16);
                if (tag(in, at).equals("data")) {
                    return byteRate > 0 ? Math.min(u32(in, at + 4), in.size() - at - 8) * 1000 / byteRate : -1;
                }
            }
            return -1;
        }
        for (Map.Entry<String, Integer> memo : DeviceMediaRecorder.bitRates.entrySet()) {
            File file = new File(memo.getKey());
            if (file.length() == size && Arrays.equals(read(in, offset, (int) size), Files.readAllBytes(file.toPath()))) {
                return size * 8000 / memo.getValue();
            }
        }
        return -1;
    }

    static byte[] read(FileChannel in, long at, int length) throws IOException {
        ByteBuffer bytes = ByteBuffer.allocate(length);
        while (bytes.hasRemaining() && in.read(bytes, at + bytes.position()) > 0) continue;
        return bytes.array();
    }

    static String tag(FileChannel in, long at) throws IOException {
        return new String(read(in, at, 4), StandardCharsets.US_ASCII);
    }

    /** The little-endian unsigned 32-bit number at a position. */
    static long u32(FileChannel in, long at) throws IOException {
        return ByteBuffer.wrap(read(in, at, 4)).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
    }
}
