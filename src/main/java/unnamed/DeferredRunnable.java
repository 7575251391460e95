package unnamed;

import android.media.AudioRecord;
import android.media.ToneGenerator;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

/**
 * Work of a VoiceController chosen by kind. Kind 17 runs a voice capture (a RecordingSession) on
 * the controller's executor; kind 18 ends a call tone (a ToneGenerator) when it is still the
 * current one.
 *
 * A capture sends voiceCaptureEvent events: "started", then "audio" {pcm} with about 100 ms of
 * 24 kHz 16-bit mono PCM each, and at the end exactly one of "stopped"
 * {reason: requested, silence or maxDuration}, "cancelled" {reason} (the capture was stopped with
 * a reason) or "error" {message}. In "vad" mode the capture ends by itself once speech was heard
 * and was followed by 1.5 s of quiet.
 */
public final class DeferredRunnable implements Runnable {
    /** Output sample rate of every capture. */
    public static final int SAMPLE_RATE = 24000;
    /** Quiet after speech that ends a "vad" capture. */
    public static final long SILENCE_MS = 1500L;

    public final VoiceController controller;
    public final int kind;
    public final Object target;

    public DeferredRunnable(VoiceController controller, int kind, Object target) {
        this.controller = controller;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        if (kind == 18) {
            if (controller.toneGenerator == (ToneGenerator) target) {
                controller.releaseTone();
            }
            return;
        }
        capture((RecordingSession) target);
    }

    private void capture(RecordingSession session) {
        String requestId = session.requestId;
        AudioRecord record = null;
        try {
            record = VoiceController.createAudioRecord();
            session.audioRecord = record;
            String endReason = null;
            if (session.stopReason == null) {
                record.startRecording();
                int rate = record.getSampleRate();
                controller.postEvent(requestId, "started", Collections.emptyMap());
                AdaptiveThresholdDetector detector = "vad".equals(session.mode) ? new AdaptiveThresholdDetector() : null;
                // 20 ms per read.
                byte[] frame = new byte[rate / 50 * 2];
                ByteArrayOutputStream pending = new ByteArrayOutputStream();
                long startedAt = SystemClock.elapsedRealtime();
                long sentSamples = 0L;
                long limit = (long) session.maxSeconds * SAMPLE_RATE;
                while (session.stopReason == null) {
                    if (session.stopRequested) {
                        endReason = "requested";
                        break;
                    }
                    int read = record.read(frame, 0, frame.length);
                    if (session.stopReason != null) {
                        break;
                    }
                    if (read < 0) {
                        throw new IllegalStateException("The microphone stopped. Try again.");
                    }
                    if (read == 0) {
                        continue;
                    }
                    byte[] pcm = toOutputRate(frame, read - read % 2, rate);
                    pending.write(pcm, 0, pcm.length);
                    sentSamples += pcm.length / 2;
                    // 4800 bytes are 100 ms.
                    if (pending.size() >= SAMPLE_RATE / 5) {
                        controller.postEvent(requestId, "audio", Collections.singletonMap("pcm", pending.toByteArray()));
                        pending.reset();
                    }
                    if (detector != null) {
                        long now = SystemClock.elapsedRealtime() - startedAt;
                        detector.update(rms(frame, read - read % 2), now);
                        if (detector.active && now - detector.lastChangeTime >= SILENCE_MS) {
                            endReason = "silence";
                            break;
                        }
                    }
                    if (sentSamples >= limit) {
                        endReason = "maxDuration";
                        break;
                    }
                }
                if (session.stopReason == null) {
                    if (pending.size() > 0) {
                        controller.postEvent(requestId, "audio", Collections.singletonMap("pcm", pending.toByteArray()));
                    }
                    controller.postEvent(requestId, "stopped", Collections.singletonMap("reason", endReason));
                    return;
                }
            }
            controller.postEvent(requestId, "cancelled", Collections.singletonMap("reason", session.stopReason));
        } catch (Exception e) {
            String message = e.getMessage();
            controller.postEvent(requestId, "error", Collections.singletonMap("message", message != null ? message : "Voice capture failed."));
        } finally {
            if (record != null) {
                try {
                    record.stop();
                } catch (Exception ignored) {
                }
                record.release();
            }
            session.audioRecord = null;
            // Cleared only when it is still this session, so a newer capture is left alone.
            if (controller.recording == session) {
                controller.recording = null;
                controller.capture = null;
            }
        }
    }

    /** Root mean square of 16-bit little-endian samples, 1.0 at full scale. */
    public static double rms(byte[] pcm, int length) {
        int samples = length / 2;
        if (samples == 0) {
            return 0.0;
        }
        double sum = 0.0;
        for (int i = 0; i < samples; i++) {
            double value = (short) ((pcm[2 * i + 1] << 8) | (pcm[2 * i] & 0xFF)) / 32768.0;
            sum += value * value;
        }
        return Math.sqrt(sum / samples);
    }

    /** The first length bytes of pcm, recorded at rate, linearly resampled to SAMPLE_RATE. */
    public static byte[] toOutputRate(byte[] pcm, int length, int rate) {
        int samples = length / 2;
        if (rate == SAMPLE_RATE) {
            byte[] copy = new byte[length];
            System.arraycopy(pcm, 0, copy, 0, length);
            return copy;
        }
        int outSamples = (int) ((long) samples * SAMPLE_RATE / rate);
        byte[] out = new byte[outSamples * 2];
        for (int i = 0; i < outSamples; i++) {
            double position = (double) i * rate / SAMPLE_RATE;
            int index = (int) position;
            int next = Math.min(index + 1, samples - 1);
            short a = (short) ((pcm[2 * index + 1] << 8) | (pcm[2 * index] & 0xFF));
            short b = (short) ((pcm[2 * next + 1] << 8) | (pcm[2 * next] & 0xFF));
            int value = (int) Math.round(a + (b - a) * (position - index));
            out[2 * i] = (byte) value;
            out[2 * i + 1] = (byte) (value >> 8);
        }
        return out;
    }
}
