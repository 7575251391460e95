/*
 * Turns a user-selected audio file into a PCM WAV in the app library for the assistant, tied to
 * the caller's business scope. prepareAudio builds a scope key from the encrypted CRM state and
 * resolves and size-checks the source. It then purges day-old prepared files and decodes into a
 * new randomly named WAV with MediaExtractor and MediaCodec. Finally it rechecks the source under
 * the same key and records the output's key in fileOwners, so resolveAudioFile accepts that WAV
 * even though it is not in the library. Decoding enforces a two-minute recording limit, a
 * 90-second time budget and progress callbacks at most every 500 ms.
 */
package unnamed;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AudioPreparer {
    /**
     * Prepared WAVs older than one day (86,400,000 ms) are deleted by cleanupStaleAudio.
     */
    private static final long fileRetentionMillis = 86400000L;
    /**
     * Time budget for one whole decode, checked at the top of each loop pass.
     */
    private static final long maxPreparationMillis = 90000L;
    /**
     * Minimum gap between calls to the progress task passed into decodeToWav.
     */
    private static final long progressIntervalMillis = 500L;
    public static final AudioPreparer INSTANCE = new AudioPreparer();

    /**
     * Maps a prepared WAV's file name to the scope key it was made under; resolveAudioFile reads
     * it for files that are not listed in the library.
     */
    public static final ConcurrentHashMap fileOwners = new ConcurrentHashMap();

    /**
     * Matches exactly the names prepareAudio generates, so the stale cleanup touches only prepared
     * WAVs.
     */
    public static final SerializablePattern audioNamePattern = new SerializablePattern("ai-audio-[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}\\.wav");

    /**
     * Bit 4 of mask swaps the given selector for a new TaskRunner; prepareAudio passes 6, which
     * has bit 4 set, so its null selector is never used.
     */
    public static void cleanupStaleAudio(AudioPreparer audioPreparer, Context context, DefaultFileSelector defaultFileSelector, int mask) throws IOException {
        long now = System.currentTimeMillis();
        Task task = (mask & 4) != 0 ? new TaskRunner(context, 0) : defaultFileSelector;
        context.getClass();
        Map map = Collections.singletonMap(LocalDataStore.mediaDir(context), new MethodReference(1, audioNamePattern, SerializablePattern.class, "matches", "matches(Ljava/lang/CharSequence;)Z", 0, 0, 0));
        map.getClass();
        // The cutoff is now minus one day; for example, now = 1,000,000,000,000 gives a cutoff of
        // 999,913,600,000.
        FileCleaner.deleteOlderThan(map, now - fileRetentionMillis, task, new DispatchFunction(1));
    }

    /**
     * Decodes the first audio track into a WAV at file2 and returns the duration reported by
     * WavWriter.finish. On failure the codec and extractor are released and the failure is
     * rethrown, with codec errors replaced by a readable message.
     */
    public static double decodeToWav(File file, File file2, Task task) throws IOException {
        MediaExtractor mediaExtractor = new MediaExtractor();
        MediaCodec mediaCodec = null;
        boolean started = false;
        double duration = 0.0;
        Throwable failure;
        try {
            mediaExtractor.setDataSource(file.getAbsolutePath());
            Integer audioTrack;
            // Tracks are scanned in index order and the first one whose MIME starts with "audio/"
            // wins, so video tracks are skipped.
            Iterator it = RangeUtils.until(0, mediaExtractor.getTrackCount()).iterator();
            while (true) {
                if (!((IntRangeIterator) it).hasNext) {
                    audioTrack = null;
                    break;
                }
                audioTrack = (Integer) ((IntRangeIterator) it).next();
                String trackMime = mediaExtractor.getTrackFormat(audioTrack.intValue()).getString("mime");
                if (trackMime != null ? trackMime.startsWith("audio/") : false) {
                    break;
                }
            }
            if (audioTrack == null) {
                throw new IllegalStateException("This file has no supported audio track. Choose M4A, MP3 or WAV audio.");
            }
            int trackIndex = audioTrack.intValue();
            mediaExtractor.selectTrack(trackIndex);
            MediaFormat trackFormat = mediaExtractor.getTrackFormat(trackIndex);
            trackFormat.getClass();
            // 120,000,000 µs is two minutes. Files without durationUs pass here and are instead
            // caught by the per-sample check below.
            if (trackFormat.containsKey("durationUs") && trackFormat.getLong("durationUs") > 120000000) {
                throw new IllegalArgumentException("Shared AI voice input supports recordings up to 2 minutes. Choose a shorter recording.");
            }
            // Requests 16-bit PCM output (encoding 2) from the decoder.
            trackFormat.setInteger("pcm-encoding", 2);
            String mime = trackFormat.getString("mime");
            mime.getClass();
            MediaCodec decoder = MediaCodec.createDecoderByType(mime);
            decoder.getClass();
            mediaCodec = decoder;
            decoder.configure(trackFormat, null, null, 0);
            decoder.start();
            // The failure path calls stop() only when this is set, that is, only after start() has
            // returned.
            started = true;
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            long deadline = SystemClock.elapsedRealtime() + maxPreparationMillis;
            WavWriter wavWriter = new WavWriter(file2);
            try {
                boolean inputDone = false;
                boolean outputDone = false;
                long lastProgress = 0;
                MediaFormat mediaFormat = null;
                while (true) {
                    if (outputDone) {
                        break;
                    }
                    long now = SystemClock.elapsedRealtime();
                    if (now >= deadline) {
                        throw new IllegalStateException("Audio preparation took too long. Choose a shorter recording.");
                    }
                    // lastProgress starts at 0, so the first pass always reports progress.
                    if (now - lastProgress >= progressIntervalMillis) {
                        task.execute();
                        lastProgress = now;
                    }
                    if (!inputDone) {
                        // Waits at most 10 ms (10,000 µs) for a free input buffer.
                        int inputIndex = decoder.dequeueInputBuffer(10000L);
                        if (inputIndex >= 0) {
                            ByteBuffer inputBuffer = decoder.getInputBuffer(inputIndex);
                            if (inputBuffer == null) {
                                throw new IllegalStateException("The audio decoder could not open its input.");
                            }
                            int sampleSize = mediaExtractor.readSampleData(inputBuffer, 0);
                            if (sampleSize < 0) {
                                // Flag 4 marks end of stream; the empty buffer tells the decoder
                                // that no input follows.
                                decoder.queueInputBuffer(inputIndex, 0, 0, 0L, 4);
                                inputDone = true;
                            } else {
                                // Limits recordings whose header gave no duration, by checking
                                // each sample's timestamp.
                                if (mediaExtractor.getSampleTime() > 120000000) {
                                    throw new IllegalArgumentException("Shared AI voice input supports recordings up to 2 minutes. Choose a shorter recording.");
                                }
                                decoder.queueInputBuffer(inputIndex, 0, sampleSize, mediaExtractor.getSampleTime(), 0);
                                mediaExtractor.advance();
                            }
                        }
                    }
                    // -3: output buffers changed, -2: output format changed, -1: no output yet
                    int outputIndex = decoder.dequeueOutputBuffer(bufferInfo, 10000L);
                    // -3 is ignored, -2 records the new output format, and -1 loops again to feed
                    // more input.
                    if (outputIndex != -3) {
                        if (outputIndex == -2) {
                            mediaFormat = decoder.getOutputFormat();
                        } else if (outputIndex != -1 && outputIndex >= 0) {
                            try {
                                // Empty buffers and codec-config buffers (flag 2) carry no samples
                                // and are not written.
                                if (bufferInfo.size > 0 && (bufferInfo.flags & 2) == 0) {
                                    ByteBuffer outputBuffer = decoder.getOutputBuffer(outputIndex);
                                    if (outputBuffer == null) {
                                        throw new IllegalStateException("The audio decoder could not read its output.");
                                    }
                                    MediaFormat outputFormat;
                                    // If no format change has been seen yet, the decoder's current
                                    // output format is used.
                                    if (mediaFormat == null) {
                                        outputFormat = decoder.getOutputFormat();
                                        outputFormat.getClass();
                                    } else {
                                        outputFormat = mediaFormat;
                                    }
                                    ((Buffer) outputBuffer).position(bufferInfo.offset);
                                    ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
                                    // Slices down to the valid bytes and reads them little-endian,
                                    // the byte order WAV data uses.
                                    ByteBuffer samples = outputBuffer.slice().order(ByteOrder.LITTLE_ENDIAN);
                                    samples.getClass();
                                    wavWriter.appendSamples(outputFormat.getInteger("sample-rate"), outputFormat.getInteger("channel-count"), samples, outputFormat.containsKey("pcm-encoding") ? outputFormat.getInteger("pcm-encoding") : 2);
                                }
                                // The end-of-stream flag is checked even for empty buffers, since
                                // the last buffer may carry no samples.
                                outputDone = (bufferInfo.flags & 4) != 0;
                            } finally {
                                // Each dequeued buffer is returned to the codec, even when writing
                                // fails; otherwise the decoder would run out of output buffers.
                                decoder.releaseOutputBuffer(outputIndex, false);
                            }
                        }
                    }
                }
                duration = wavWriter.finish();
            } catch (Throwable th) {
                // The writer is closed with the failure attached, then the outer catch handles
                // releasing the codec.
                AppHelpers.closeQuietly(wavWriter, th);
                throw th;
            }
            AppHelpers.closeQuietly(wavWriter, null);
            failure = null;
        } catch (MediaCodec.CodecException unused) {
            failure = new IllegalStateException("This audio format could not be decoded. Choose a shorter M4A, MP3 or WAV recording.");
        } catch (Throwable th) {
            failure = th;
        }
        if (failure == null) {
            // On success, mediaCodec is set and started, because decoding reached end of stream.
            mediaCodec.stop();
            mediaCodec.release();
            mediaExtractor.release();
            return duration;
        }
        // Cleanup errors after a failure are ignored so the original failure is reported
        if (started && mediaCodec != null) {
            try {
                mediaCodec.stop();
            } catch (Throwable ignored) {
            }
        }
        if (mediaCodec != null) {
            try {
                mediaCodec.release();
            } catch (Throwable ignored) {
            }
        }
        mediaExtractor.release();
        throw sneakyThrow(failure);
    }

    /**
     * At 512 entries the whole map is cleared before adding, so earlier prepared files lose their
     * owner; they are then accepted only if they are in the library. A null scope key throws
     * before anything is stored.
     */
    public static void rememberOwner(String audioFile, String path) {
        path.getClass();
        ConcurrentHashMap concurrentHashMap = fileOwners;
        if (concurrentHashMap.size() >= 512) {
            concurrentHashMap.clear();
        }
        concurrentHashMap.put(audioFile, path);
    }

    /**
     * Returns the library file only when the scope key still equals eligibilityKey, the path is
     * either listed in the crm.bin media array or was prepared under the same key, and the file
     * holds 1 byte to 64 MB.
     */
    public static File resolveAudioFile(Context context, String selectedAudioPath, String eligibilityKey) throws JSONException {
        if (!currentScopeKey(context).equals(eligibilityKey)) {
            Checks.fail("The active business changed. Select this audio again.");
            return null;
        }
        LocalDataStore localDataStore = LocalDataStore.instance;
        String stored = localDataStore.readEncrypted(context, "crm.bin");
        // A missing store parses as an empty object, which gives no media array and a range of
        // zero indices.
        JSONArray media = new JSONObject(stored == null ? "{}" : stored).optJSONArray("media");
        IntRange indices = RangeUtils.until(0, media != null ? media.length() : 0);
        boolean inLibrary = false;
        if (!((Object) indices instanceof Collection) || !((Collection) (Object) indices).isEmpty()) {
            Iterator it = indices.iterator();
            while (true) {
                IntRangeIterator intRangeIterator = (IntRangeIterator) it;
                if (!intRangeIterator.hasNext) {
                    break;
                }
                int index = intRangeIterator.nextInt();
                JSONObject entry = media != null ? media.optJSONObject(index) : null;
                // A media entry matches when its stored "path" string equals the selected path.
                if (Equality.equal(entry != null ? entry.optString("path") : null, selectedAudioPath)) {
                    inLibrary = true;
                    break;
                }
            }
        }
        // Files outside the library must have been prepared under the same scope
        if (!inLibrary && !Equality.equal(fileOwners.get(selectedAudioPath), eligibilityKey)) {
            Checks.fail("Select audio from this business's library, or record/import it again here.");
            return null;
        }
        File audioFile = LocalDataStore.libraryFile(context, selectedAudioPath);
        long length = audioFile.isFile() ? audioFile.length() : 0L;
        // 67,108,865 is 64 MiB + 1, so sizes from 1 to 67,108,864 bytes pass; a missing file
        // counts as 0 bytes and fails.
        if (1 > length || length >= 67108865) {
            Checks.fail("Choose a nonempty audio file smaller than 64 MB.");
            return null;
        }
        return audioFile;
    }

    /**
     * Builds "connectionScope|accessEpoch|resetDeadline:resetCount". For example, scope "s", epoch
     * "e", deadline 0 and no reset count give "s|e|0:0". A change to any part invalidates earlier
     * selections and ownership records. A pending account removal or a reset in progress stops it
     * first.
     */
    public static String buildScopeKey(Context context, JSONObject stateJson) throws IOException, NoSuchProviderException, IllegalBlockSizeException, NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, InvalidAlgorithmParameterException, BadPaddingException, KeyStoreException, UnrecoverableKeyException, CertificateException, JSONException {
        context.getClass();
        boolean removalPending = CloudAccountManager.isAccountRemovalPending(CloudAccountManager.kind9, stateJson);
        JSONObject cloudWorkspace = null;
        if (removalPending) {
            Checks.fail("Reconnect and unlock this business before preparing audio.");
            return null;
        }
        String activeBusinessId = CloudAccountManager.getActiveBusinessId(stateJson);
        if (BusinessResetter.isResetting(activeBusinessId)) {
            Checks.fail("Wait for this business's local reset to finish.");
            return null;
        }
        FollowUpReminders.KIND_3.ensureActiveAccount(context, activeBusinessId);
        JSONObject settings = stateJson.optJSONObject("settings");
        if (settings != null) {
            cloudWorkspace = settings.optJSONObject("cloudWorkspace");
        }
        String connectionScope = CredentialStore.resolveConnectionScope(context, stateJson);
        String accessEpoch = cloudWorkspace != null ? cloudWorkspace.optString("accessEpoch") : null;
        // A null epoch only happens when there is no cloudWorkspace object; it becomes empty so
        // the key never contains "null".
        if (accessEpoch == null) {
            accessEpoch = "";
        }
        long resetDeadline = BusinessResetter.resetDeadline;
        Long resetCount = (Long) BusinessResetter.resetCounts.get(activeBusinessId);
        return connectionScope + "|" + accessEpoch + "|" + resetDeadline + ":" + (resetCount != null ? resetCount.longValue() : 0L);
    }

    public static String currentScopeKey(Context context) {
        try {
            LocalDataStore localDataStore = LocalDataStore.instance;
            String stored = localDataStore.readEncrypted(context, "crm.bin");
            return buildScopeKey(context, new JSONObject(stored == null ? "{}" : stored));
        } catch (Throwable th) {
            // Checked exceptions from parsing or decrypting propagate unchanged, without being
            // wrapped.
            throw sneakyThrow(th);
        }
    }

    public final Map prepareAudio(Context context, String selectedAudioPath) throws IOException, JSONException {
        context.getClass();
        selectedAudioPath.getClass();
        // The key is captured once and reused for both source checks, the progress task and the
        // recorded owner.
        String scopeKey = currentScopeKey(context);
        File sourceFile = resolveAudioFile(context, selectedAudioPath, scopeKey);
        cleanupStaleAudio(this, context, null, 6);
        // The random UUID name matches audioNamePattern, so later cleanups can remove this file.
        File wavFile = LocalDataStore.libraryFile(context, "ai-audio-" + UUID.randomUUID() + ".wav");
        try {
            double duration = decodeToWav(sourceFile, wavFile, new PendingAction(0, context, selectedAudioPath, scopeKey));
            // Rechecks the source after decoding, which can take up to 90 s; if the scope changed,
            // the throw deletes the new WAV.
            resolveAudioFile(context, selectedAudioPath, scopeKey);
            long length = wavFile.length();
            // 6,291,457 is 6 MiB + 1; the lower bound of 45 rejects output no larger than a
            // standard 44-byte WAV header.
            if (45 <= length && length < 6291457) {
                String name = wavFile.getName();
                name.getClass();
                rememberOwner(name, scopeKey);
                // The path is the bare file name, which resolveAudioFile later resolves through
                // libraryFile and checks against fileOwners.
                return MapUtils.toMap(new Pair[]{new Pair("path", wavFile.getName()), new Pair("mime", "audio/wav"), new Pair("size", Long.valueOf(wavFile.length())), new Pair("durationSeconds", Double.valueOf(duration))});
            }
            throw new IllegalArgumentException("The prepared audio is empty or too large.");
        } catch (Exception e) {
            // The partial WAV is deleted before rethrowing, so failures leave no prepared file
            // behind.
            wavFile.delete();
            throw e;
        } catch (OutOfMemoryError unused) {
            wavFile.delete();
            CheckFailures.error("This audio needs too much memory. Choose a shorter recording.");
            return null;
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
