/*
 * Serves two roles, chosen by the constructor. Built from an activity, it checks and plays short
 * 24 kHz mono 16-bit WAV voice previews through a static AudioTrack under transient audio focus,
 * and it reports how each preview ended as a requestId/state event. Built with the storage
 * arguments, it reads protobuf messages from a URI, writes them atomically through a synced
 * temporary file and a rename, and serialises cached loads through a task sequencer. Each field
 * holds a different type in each role, and methods cast it to the type their role expects, so
 * calling a method of the other role fails with ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.belnolia.belnolia_crm.MainActivity;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

public final class VoicePreviewPlayer {
    // Each field serves both the voice preview role and the file store role.
    public final Object context;
    public final Object channel;
    public final Object handler;
    public final Object audioManager;
    /**
     * Preview role: the periodic check task. Store role: the cached load future, guarded by the
     * focusRequest lock.
     */
    public Object timeoutTask;
    public Object focusRequest;
    /**
     * Preview role: the fallback end-of-playback runnable. Store role: the TaskSequencer that
     * orders loads.
     */
    public Object progressRunnable;
    public String requestId;
    public Serializable accountId;
    public Object audioTrack;

    /**
     * Store-role constructor: focusRequest becomes a plain lock object, the source is resolved
     * lazily, and timeoutTask stays null until the first resolveThen.
     */
    public VoicePreviewPlayer(String name, SourceFuture source, ProtoSerializer serializer, Executor executor, FileStorage storage, StoreConfig config, TraceFactory tracer) {
        focusRequest = new Object();
        progressRunnable = new TaskSequencer(10);
        timeoutTask = null;
        this.requestId = name;
        context = Lazies.of(source);
        this.channel = serializer;
        handler = new OrderedExecutor(executor);
        this.audioManager = storage;
        this.accountId = config;
        this.audioTrack = tracer;
    }

    /**
     * If bit 0 of i is set, str is dropped and null is used, which ends whatever preview is
     * playing; otherwise only a preview whose id matches str is ended. Example: i = 3 ends any
     * preview with state "stopped".
     */
    public static void stopPlayback$default(VoicePreviewPlayer voicePreviewPlayer, String str, int i) {
        voicePreviewPlayer.endPlayback((i & 1) != 0 ? null : str, "stopped");
    }

    /** Same as stopPlayback$default: the activity's name for stopping a preview. */
    public static void stop(VoicePreviewPlayer voicePreviewPlayer, String str, int i) {
        stopPlayback$default(voicePreviewPlayer, str, i);
    }

    /**
     * Same as stopPlayback$default: ends a preview whose conditions no longer hold (app hidden, a
     * call, a live voice call or another account).
     */
    public static void finishPlayback$default(VoicePreviewPlayer voicePreviewPlayer, String str, int i) {
        stopPlayback$default(voicePreviewPlayer, str, i);
    }

    /** Same as playVoicePreview. */
    public void play(String requestId, byte[] bytes) {
        playVoicePreview(requestId, bytes);
    }

    /**
     * Reloads the stored encrypted state (an empty JSON object if nothing is stored) before
     * building the key, so the key reflects the current account. The result is the scope key and
     * the cloud user id joined by "|", and it is compared before and after setup to detect an
     * account switch.
     */
    public String currentAccountKey() {
        Context rawContext = (Context) this.context;
        String encrypted = LocalDataStore.INSTANCE.readEncrypted(rawContext, "crm.bin");
        CloudAccountManager.applyStoredState(rawContext, encrypted == null ? "{}" : encrypted);
        return AudioPreparer.currentScopeKey(rawContext) + "|" + CloudAccountManager.getCloudUserId(rawContext);
    }

    /**
     * Guards run in this order: request id format, app visible, audio mode normal with no engine
     * attached, then size. Each failed guard calls Requirements.fail with its message and returns.
     * The WAV chunks are then checked, and only after that is the previous preview stopped and the
     * new one set up.
     */
    public void playVoicePreview(String requestId, byte[] bytes) {
        AudioManager audioManager = (AudioManager) this.audioManager;
        Handler handler = (Handler) this.handler;
        // The id must be 1 to 128 letters, digits, underscores or hyphens.
        if (Pattern.compile("[A-Za-z0-9_-]{1,128}").matcher(requestId).matches()) {
            if (AssistantRuntime.isAppVisible()) {
                // Mode 0 is AudioManager.MODE_NORMAL, meaning no phone or communication call is
                // active.
                if ((audioManager.getMode() == 0) && !AssistantRuntime.isEngineAttached()) {
                    String currentAccountKey = currentAccountKey();
                    // 44 bytes is the size of a minimal WAV header; the upper bound allows at most
                    // 1 MiB (1048576 bytes).
                    if (44 <= bytes.length && bytes.length < 1048577) {
                        ByteBuffer wrap = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                        Charset charset = Encodings.TEXT;
                        if (!new String(bytes, 0, 4, charset).equals("RIFF") || !new String(bytes, 8, 4, charset).equals("WAVE")) {
                            Requirements.fail("The voice preview is not WAV audio.");
                            return;
                        }
                        // The RIFF size is read as unsigned 32-bit. 0xFFFFFFFF is accepted as an
                        // unknown size; any other value must equal the file length minus 8, so a
                        // 1044-byte file needs 1036.
                        long riffSize = wrap.getInt(4) & 4294967295L;
                        if (riffSize != 4294967295L && riffSize + 8L != bytes.length) {
                            Requirements.fail("The voice preview is incomplete.");
                            return;
                        }
                        // Walk the RIFF chunks; only 24 kHz mono 16-bit PCM is accepted.
                        int offset = 12;
                        int dataOffset = -1;
                        int dataSize = 0;
                        boolean hasFormat = false;
                        while (offset + 8 <= bytes.length) {
                            String chunkId = new String(bytes, offset, 4, Encodings.TEXT);
                            long rawSize = wrap.getInt(offset + 4) & 4294967295L;
                            // A data chunk whose size is 0xFFFFFFFF takes all bytes left after its
                            // 8-byte header.
                            int chunkSize = (!chunkId.equals("data") || rawSize != 4294967295L) ? (int) rawSize : (bytes.length - offset) - 8;
                            // The chunk body must fit within the bytes that remain after its
                            // 8-byte header.
                            if (chunkSize < 0 || chunkSize > (bytes.length - offset) - 8) {
                                Requirements.fail("The voice preview is incomplete.");
                                return;
                            }
                            if (chunkId.equals("fmt ")) {
                                // fmt must be the first one seen and give PCM format 1, 1 channel,
                                // 24000 Hz, byte rate 48000 (24000 × 1 channel × 2 bytes), block
                                // align 2 and 16 bits per sample. Anything else, including a
                                // second fmt chunk, is rejected.
                                if (!hasFormat && chunkSize >= 16 && wrap.getShort(offset + 8) == 1 && wrap.getShort(offset + 10) == 1 && wrap.getInt(offset + 12) == 24000 && wrap.getInt(offset + 16) == 48000 && wrap.getShort(offset + 20) == 2 && wrap.getShort(offset + 22) == 16) {
                                    hasFormat = true;
                                } else {
                                    Requirements.fail("Unsupported voice preview audio.");
                                    return;
                                }
                            }
                            if (chunkId.equals("data")) {
                                // A second data chunk is rejected.
                                if (dataOffset != -1) {
                                    Requirements.fail("Failed requirement.");
                                    return;
                                }
                                dataOffset = offset + 8;
                                dataSize = chunkSize;
                            }
                            // Chunk bodies are padded to an even length: a 5-byte chunk at offset
                            // 12 moves the next chunk to 12 + 8 + 5 + 1 = 26.
                            offset += chunkSize + 8 + (chunkSize % 2);
                        }
                        // The walk must end exactly at the file end, so padding past the end or
                        // fewer than 8 trailing bytes fails here.
                        if (offset != bytes.length) {
                            Requirements.fail("The voice preview has an incomplete chunk.");
                            return;
                        }
                        // 720000 bytes is 15 s at 48000 bytes per second. The data must hold at
                        // least one 2-byte sample and only whole samples.
                        if (!hasFormat || dataOffset < 0 || 2 > dataSize || dataSize >= 720001 || dataSize % 2 != 0) {
                            Requirements.fail("Voice previews must be at most 15 seconds.");
                            return;
                        }
                        byte[] pcm = ArrayUtils.copyRange(bytes, dataOffset, dataSize + dataOffset);
                        // Ends any current preview (bit 0 set, so no id is matched), which sends
                        // "stopped" for that preview before the new one starts.
                        stopPlayback$default(this, null, 3);
                        // Id and account are set before any resource is acquired, so the
                        // endPlayback call in the catch block matches this request and releases
                        // whatever was created.
                        this.requestId = requestId;
                        this.accountId = currentAccountKey;
                        try {
                            // Usage 1 is USAGE_MEDIA and content type 1 is CONTENT_TYPE_SPEECH;
                            // the same attributes serve the focus request and the track.
                            AudioAttributes attributes = new AudioAttributes.Builder().setUsage(1).setContentType(1).build();
                            // Focus gain 2 is AUDIOFOCUS_GAIN_TRANSIENT; focus changes are
                            // delivered on the handler, tagged with this request id.
                            AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(2).setAudioAttributes(attributes).setOnAudioFocusChangeListener(new FocusListener(this, 1, requestId), handler).build();
                            this.focusRequest = focusRequest;
                            // 1 is AUDIOFOCUS_REQUEST_GRANTED; a delayed or failed grant is
                            // treated as a failure.
                            if (audioManager.requestAudioFocus(focusRequest) != 1) {
                                throw new IllegalArgumentException("Audio playback is in use. Try again after it finishes.");
                            }
                            // Encoding 2 is PCM 16-bit, channel mask 4 is mono output and transfer
                            // mode 0 is MODE_STATIC. The buffer is exactly the PCM length, so the
                            // whole clip is loaded before play.
                            AudioTrack track = new AudioTrack.Builder().setAudioAttributes(attributes).setAudioFormat(new AudioFormat.Builder().setSampleRate(24000).setEncoding(2).setChannelMask(4).build()).setTransferMode(0).setBufferSizeInBytes(pcm.length).build();
                            this.audioTrack = track;
                            // State 2 is STATE_NO_STATIC_DATA, the expected state of a static
                            // track that is built but not yet written.
                            if (track.getState() != 2) {
                                throw new IllegalArgumentException("Voice preview is unavailable.");
                            }
                            if (track.write(pcm, 0, pcm.length) != pcm.length) {
                                throw new IllegalArgumentException("Voice preview could not be loaded.");
                            }
                            track.setPlaybackPositionUpdateListener(new PlaybackDoneListener(this, requestId), handler);
                            // With 2 bytes per mono frame, the marker at length/2 frames falls on
                            // the last frame, so the listener fires when the clip ends.
                            track.setNotificationMarkerPosition(pcm.length / 2);
                            // The account is checked again after the slow setup; a switch during
                            // setup aborts before any sound plays.
                            if (!Equality.equal((String) this.accountId, currentAccountKey())) {
                                throw new IllegalArgumentException("The active account changed.");
                            }
                            track.play();
                            ProgressRunnable progressRunnable = new ProgressRunnable(this, 19, requestId);
                            // The fallback end fires after the clip duration plus 1500 ms: 48000
                            // bytes is 1000 ms, so it runs at 2500 ms.
                            handler.postDelayed(progressRunnable, pcm.length * 1000L / 48000L + 1500L);
                            this.progressRunnable = progressRunnable;
                            // The first run of the periodic condition check comes 200 ms after
                            // play starts.
                            handler.postDelayed((TaskRunnable) this.timeoutTask, 200L);
                        } catch (Exception exception) {
                            // Any failure tears down with state "error" before it is rethrown to
                            // the caller.
                            endPlayback(requestId, "error");
                            throw exception;
                        } finally {
                            // The PCM copy is zeroed whether setup succeeded or failed.
                            Arrays.fill(pcm, 0, pcm.length, (byte) 0);
                        }
                        return;
                    }
                    Requirements.fail("Choose a short voice preview.");
                    return;
                }
                Requirements.fail("End the current call before previewing a voice.");
                return;
            }
            Requirements.fail("Keep Circles AI open to preview a voice.");
            return;
        }
        Requirements.fail("Invalid voice preview request.");
    }

    /**
     * Ends the current preview only if one is active and str is null or equals its id; otherwise
     * nothing happens. It cancels pending callbacks, stops and releases the track, abandons focus,
     * then sends the requestId and state.
     */
    public void endPlayback(String str, String state) {
        Handler handler = (Handler) this.handler;
        String current = this.requestId;
        if (current == null || (str != null && !current.equals(str))) {
            return;
        }
        // Id and account are cleared first, so any call that arrives during teardown sees no
        // current request and returns at once.
        this.requestId = null;
        this.accountId = null;
        handler.removeCallbacks((TaskRunnable) this.timeoutTask);
        ProgressRunnable progressRunnable = (ProgressRunnable) this.progressRunnable;
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
        this.progressRunnable = null;
        AudioTrack playingTrack = (AudioTrack) this.audioTrack;
        if (playingTrack != null) {
            try {
                // Stop and release errors are ignored so the remaining cleanup and the event still
                // happen.
                playingTrack.stop();
            } catch (Throwable ignored) {
            }
            try {
                playingTrack.release();
            } catch (Throwable ignored) {
            }
        }
        this.audioTrack = null;
        AudioFocusRequest audioFocusRequest = (AudioFocusRequest) this.focusRequest;
        if (audioFocusRequest != null) {
            try {
                ((AudioManager) this.audioManager).abandonAudioFocusRequest(audioFocusRequest);
            } catch (Throwable ignored) {
            }
        }
        // The event goes out only after every resource has been released and cleared.
        this.focusRequest = null;
        ((EventChannel) this.channel).send(MapUtils.mapOf(new KeyValue("requestId", current), new KeyValue("state", state)));
    }

    /**
     * Under the focusRequest lock it reuses the cached load future. If that future finished with
     * an ExecutionException, it is dropped so a fresh load is submitted to the sequencer. The
     * caller's resolver step is then queued on the same sequencer behind the pending load and runs
     * inline once its turn comes.
     */
    public ListenableFuture resolveThen(Resolver resolver, Executor executor) {
        ListenableFuture pending;
        synchronized (focusRequest) {
            Future current = (ListenableFuture) this.timeoutTask;
            if (current != null && current.isDone()) {
                try {
                    Lazies.awaitOrThrow((ListenableFuture) this.timeoutTask);
                } catch (ExecutionException exception) {
                    this.timeoutTask = null;
                }
            }
            if ((ListenableFuture) this.timeoutTask == null) {
                this.timeoutTask = Lazies.of(((TaskSequencer) progressRunnable).submit(RequestFactory.createRequest(new RequestTask(21, this)), (OrderedExecutor) handler));
            }
            pending = (ListenableFuture) this.timeoutTask;
        }
        return ((TaskSequencer) progressRunnable).submit(RequestFactory.createRequest(new StateHolder(this, pending, resolver, executor, 7)), InlineExecutor.INSTANCE);
    }

    /**
     * Parses the message at the resolved URI with the default instance's parser and extension
     * registry, inside a "Read <name>" trace section. The stream and the trace section are closed
     * on both success and failure, and close errors are added as suppressed. A missing file yields
     * the default instance; other IOExceptions are wrapped by FileCleaner.wrapFailure.
     */
    public ProtoMessage readFile(Uri uri) throws IOException {
        ProtoSerializer serializer = (ProtoSerializer) this.channel;
        String name = this.requestId;
        FileStorage storage = (FileStorage) this.audioManager;
        try {
            // Capacity is the name length plus 5 for "Read "; a null name appears as "null".
            StringBuilder sb = new StringBuilder(String.valueOf(name).length() + 5);
            sb.append("Read ");
            sb.append(name);
            TraceSection span = TraceFactory.begin(sb.toString());
            ParsedMessage readFrom;
            try {
                InputStream stream = Streams.openStream(storage.resolve(uri));
                try {
                    ProtoParser parser = (ProtoParser) serializer.defaultInstance.dynamicMethod(7);
                    ExtensionTable extensionRegistry = serializer.extensionRegistry;
                    CodedInput newInstance = CodedInput.newInstance(stream);
                    readFrom = ParsedMessage.parseFrom(parser.schema, newInstance, extensionRegistry);
                    // The last tag must be 0, meaning input ended at a message boundary and not at
                    // an end-group tag.
                    newInstance.checkLastTagWas(0);
                    if (!ParsedMessage.isInitialized(readFrom, true)) {
                        UninitializedMessage uninitializedMessage = new UninitializedMessage();
                        throw new InvalidMessageException(uninitializedMessage.getMessage());
                    }
                } catch (Throwable th) {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                    }
                    throw th;
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (Throwable throwable) {
                try {
                    span.close();
                } catch (Throwable th4) {
                    throwable.addSuppressed(th4);
                }
                throw throwable;
            }
            span.close();
            return readFrom;
        } catch (FileNotFoundException exception) {
            try {
                StorageTarget target = storage.resolve(uri);
                // A missing file yields the default message; a file that exists but failed to open is an error.
                if (target.backend.exists(target.path)) {
                    throw exception;
                }
                return serializer.defaultInstance;
            } catch (IOException exception2) {
                throw FileCleaner.wrapFailure(storage, uri, exception2, name);
            }
        } catch (IOException exception3) {
            throw FileCleaner.wrapFailure(storage, uri, exception3, name);
        }
    }

    /**
     * Writes to the path with ".tmp" appended, flushes and fsyncs it, then renames it over the
     * target, so the target holds either the old or the new complete file. Any IOException removes
     * the temporary file, if one exists, before it is rethrown.
     */
    public void writeFile(Uri uri, Object obj) throws IOException {
        String name = this.requestId;
        FileStorage storage = (FileStorage) this.audioManager;
        // For example /data/a.pb is written first as /data/a.pb.tmp.
        Uri tempUri = uri.buildUpon().path(String.valueOf(uri.getPath()).concat(".tmp")).build();
        try {
            StringBuilder sb = new StringBuilder(String.valueOf(name).length() + 6);
            sb.append("Write ");
            sb.append(name);
            TraceSection begin = TraceFactory.begin(sb.toString());
            try {
                // The SyncedStream is set as the opener's output, so it exposes the underlying
                // file stream for the fsync below.
                SyncedStream syncedStream = new SyncedStream(21, false);
                try {
                    CodedWriter opener = new CodedWriter();
                    opener.output = new SyncedStream[]{syncedStream};
                    OutputStream outputStream = (OutputStream) opener.openOutput(storage.resolve(tempUri));
                    try {
                        ((ProtoMessage) obj).writeTo(outputStream);
                        // Without a file stream the data cannot be synced, so the write fails
                        // instead of renaming unsynced data.
                        if ((FileOutput) syncedStream.fileOutput == null) {
                            throw new SyncException("Cannot sync underlying stream");
                        }
                        ((OutputStream) syncedStream.outputStream).flush();
                        ((FileOutput) syncedStream.fileOutput).stream.getFD().sync();
                    } catch (Throwable th) {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                        }
                        throw th;
                    }
                    outputStream.close();
                } catch (IOException exception) {
                    throw FileCleaner.wrapFailure(storage, uri, exception, name);
                }
            } catch (Throwable throwable) {
                try {
                    begin.close();
                } catch (Throwable th3) {
                    throwable.addSuppressed(th3);
                }
                throw throwable;
            }
            begin.close();
            StorageTarget from = storage.resolve(tempUri);
            StorageTarget to = storage.resolve(uri);
            StorageBackend backend = from.backend;
            // Rename works only within one backend, so both URIs must resolve to the same one.
            if (backend != to.backend) {
                throw new SyncException("Cannot rename file across backends");
            }
            backend.rename(from.path, to.path);
        } catch (IOException exception) {
            // Remove the partially written temporary file before rethrowing.
            StorageTarget temp = storage.resolve(tempUri);
            if (temp.backend.exists(temp.path)) {
                try {
                    StorageTarget tempAgain = storage.resolve(tempUri);
                    tempAgain.backend.delete(tempAgain.path);
                } catch (IOException exception2) {
                    exception.addSuppressed(exception2);
                }
            }
            throw exception;
        }
    }

    /**
     * Preview-role constructor: the handler runs on the main looper, so focus, marker and delayed
     * callbacks all run on the main thread.
     */
    public VoicePreviewPlayer(MainActivity activity, EventChannel channel) {
        this.context = activity;
        this.channel = channel;
        this.handler = new Handler(Looper.getMainLooper());
        this.audioManager = (AudioManager) activity.getSystemService(AudioManager.class);
        // TaskRunnable kind 2 checks every 200 ms that the preview may go on.
        this.timeoutTask = new TaskRunnable(2, this);
    }
}
