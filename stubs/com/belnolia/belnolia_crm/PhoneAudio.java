// Stands in for the phone's microphone, built-in speaker, media player and audio decoders, which Robolectric's audio shadows lack.
package com.belnolia.belnolia_crm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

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
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * The microphone delivers 20 ms of silence per read, in real time; the built-in speaker serves calls. The
 * media player plays a WAV for the length its header gives and a memo of the phone's recorder for its size
 * at the bit rate it was recorded at; it has no decoder for other files. The phone decodes a 16-bit WAV's PCM
 * and a memo's AAC, the tracks its extractor reads (DeviceMediaExtractor).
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
        // The decoders for the tracks the phone's extractor (DeviceMediaExtractor) reads: raw PCM passes through.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 65536, new MemoDecoder()));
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
     * The phone's AAC decoder, for the recorder's memos, which hold silence: each input buffer gives 16-bit
     * silence for as long as its bytes last at the bit rate it is configured with.
     */
    static final class MemoDecoder implements ShadowMediaCodec.CodecConfig.Codec {
        double framesPerByte;
        int channels;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            framesPerByte = 8.0 * format.getInteger(MediaFormat.KEY_SAMPLE_RATE) / format.getInteger(MediaFormat.KEY_BIT_RATE);
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            out.put(new byte[(int) (in.remaining() * framesPerByte) * channels * 2]);
            in.position(in.limit());
        }
    }

    /** The length in ms of the audio from offset on, -1 for a file the phone can't play. */
    static long lengthMs(FileChannel in, long offset) throws IOException {
        Track track = track(in, offset);
        return track == null ? -1 : track.format.getLong(MediaFormat.KEY_DURATION) / 1000;
    }

    /** An audio track in a file: its format, with its duration, and where its samples lie. */
    static final class Track {
        final MediaFormat format;
        final long start;
        final long length;

        Track(MediaFormat format, long start, long length, long durationUs) {
            this.format = format;
            this.start = start;
            this.length = length;
            format.setLong(MediaFormat.KEY_DURATION, durationUs);
        }
    }

    /**
     * The audio track from offset on. A WAV's is raw PCM (rate and channels from its fmt chunk, 16-bit or marked invalid),
     * its samples the data chunk as far as the file holds it in whole frames, its duration their size over
     * the byte rate. A recorder memo, the recorder's output file that holds these bytes, is AAC in the
     * format it was recorded at, for its size at that bit rate. Null for anything else.
     */
    static Track track(FileChannel in, long offset) throws IOException {
        long size = in.size() - offset;
        if (tag(in, offset).equals("RIFF") && tag(in, offset + 8).equals("WAVE")) {
            MediaFormat format = null;
            long byteRate = 0, frame = 1;
            for (long at = offset + 12; at + 8 <= in.size(); at += 8 + (u32(in, at + 4) + 1) / 2 * 2) {
                if (tag(in, at).equals("fmt ")) {
                    int type = (int) u32(in, at + 8) & 0xffff, channels = (int) u32(in, at + 10) & 0xffff;
                    int bits = (int) u32(in, at + 22) & 0xffff;
                    format = MediaFormat.createAudioFormat("audio/raw", (int) u32(in, at + 12), channels);
                    // The phone decodes 16-bit PCM; other encodings are marked invalid.
                    format.setInteger(MediaFormat.KEY_PCM_ENCODING, type == 1 && bits == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_INVALID);
                    byteRate = u32(in, at + 16);
                    frame = Math.max(1, u32(in, at + 20) & 0xffff);
                }
                if (tag(in, at).equals("data")) {
                    if (byteRate <= 0) return null;
                    long length = Math.min(u32(in, at + 4), in.size() - at - 8) / frame * frame;
                    return new Track(format, at + 8, length, length * 1_000_000 / byteRate);
                }
            }
            return null;
        }
        for (Map.Entry<String, MediaFormat> memo : DeviceMediaRecorder.formats.entrySet()) {
            File file = new File(memo.getKey());
            if (file.length() == size && Arrays.equals(read(in, offset, (int) size), Files.readAllBytes(file.toPath()))) {
                return new Track(new MediaFormat(memo.getValue()), offset, size, size * 8_000_000 / memo.getValue().getInteger(MediaFormat.KEY_BIT_RATE));
            }
        }
        return null;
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
