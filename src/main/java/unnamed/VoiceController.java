/*
 * Runs voice input and output and reports to a caller through eventSink and main-thread posts.
 * startRecording validates a request, stores a RecordingSession in recording and capture and
 * queues it on a single-thread executor; stopRecording marks a matching session and stops its
 * AudioRecord. speak cancels earlier speech, then runs a speech operation at once or parks it in
 * pendingSpeech, creating the TextToSpeech engine if needed. playCallSound plays a short start or
 * end tone and schedules its stop on the main thread, refusing during a call, silence, recording
 * or speech; cancelSpeech and playCallSound both clear any running tone first.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class VoiceController {
   public final Context context;
   public final OpDispatcher eventSink;
   /**
    * Volatile so reads in stopRecording and playCallSound see the latest assigned session; while
    * it is non-null, startRecording refuses a new capture.
    */
   public volatile RecordingSession recording;
   /** recording under the name the activity reads; both always hold the same session. */
   public volatile RecordingSession capture;
   /**
    * One worker thread, so capture jobs queued by startRecording run one after another in
    * submission order.
    */
   public final ExecutorService executor;
   /**
    * The speech operation waiting for the engine; a later speak replaces it and cancelSpeech drops
    * it.
    */
   public BackgroundOperation pendingSpeech;
   /**
    * The delayed tone stop posted on mainHandler; releaseTone removes it so an old stop does not
    * run against a newer cue.
    */
   public DeferredRunnable toneStopTask;
   public TextToSpeech tts;
   public final Handler mainHandler;
   public ToneGenerator toneGenerator;
   /** The speech engine reported itself ready. */
   public boolean speechPending;
   /**
    * Id of the current spoken reply; playCallSound treats a non-null value as speechActive, and
    * cancelSpeech sends a "cancelled" event for it before clearing it.
    */
   public String speakingRequestId;
   
   public VoiceController(final Context context, final OpDispatcher eventSink) {
	      // Only context is null-checked; eventSink is stored as given.
	      context.getClass();
	      this.context = context;
	      this.eventSink = eventSink;
	      // Handler on the main looper, so posted events, errors and tone stops run on the main
	      // thread.
	      this.mainHandler = new Handler(Looper.getMainLooper());
	      this.executor = Executors.newSingleThreadExecutor();
	   }
   
   public final boolean postEvent(final String event, final String text, final Map errorStatus) {
	      DeferredTask2 task = new DeferredTask2(this, event, text, errorStatus, 4);
	      // Returns Handler.post's result, which is false when the message could not be queued.
	      return this.mainHandler.post(task);
	   }
   
   public final Map startRecording(final int maxSeconds, final String requestId, final String mode) {
	      requestId.getClass();
	      mode.getClass();
	      // Checks run in a fixed order and the first failure stops: engine attached, id shape,
	      // mode, limit, recording already running, call in progress. Argument problems go through
	      // MethodCallHandler.throwIllegalArgumentMessage and state conflicts through
	      // CheckFailures.error.
	      if (!AssistantRuntime.isEngineAttached()) {
	         // Ids of 1 to 120 letters, digits, underscores or hyphens pass: "req_7-a" matches,
	         // "req 7" fails on the space, and an empty id fails the minimum length.
	         Pattern pattern = Pattern.compile("[A-Za-z0-9_-]{1,120}");
	         if (pattern.matcher(requestId).matches()) {
	            if (ArrayUtils.listOf(new String[]{"vad", "hold"}).contains(mode)) {
	               // Inclusive range: 3 and 120 pass, 2 and 121 are rejected.
	               if (3 <= maxSeconds && maxSeconds <= 120) {
	                  if (this.recording == null) {
	                     if (!AudioState.isInCall(this.context.getSystemService(AudioManager.class).getMode())) {
	                        String scopeKey = AudioPreparer.currentScopeKey(this.context);
	                        // Both fields get the same session before the capture job is queued,
	                        // so a stop arriving right after this call can already find it.
	                        RecordingSession session = this.recording = this.capture = new RecordingSession(maxSeconds, requestId, mode, scopeKey);
	                        // The capture itself runs on the executor; this method returns without
	                        // waiting for it.
	                        this.executor.execute(new DeferredRunnable(this, 17, session));
	                        // The reply reports 24000 as a fixed sample rate together with the id
	                        // and the limit.
	                        Integer sampleRate = 24000;
	                        Integer limit = maxSeconds;
	                        return MapUtils.mapOf(new Pair[] { new Pair("requestId", requestId), new Pair("sampleRate", sampleRate), new Pair("maxSeconds", limit) });
	                     } 
	                     CheckFailures.error("Finish the phone or WhatsApp call before using voice input.");
	                     return null;
	                  }
	                  CheckFailures.error("A recording is already in progress.");
	                  return null;
	               }
	               MethodCallHandler.throwIllegalArgumentMessage("Choose a voice capture limit from 3 to 120 seconds.");
	               return null;
	            }
	            MethodCallHandler.throwIllegalArgumentMessage("Choose a voice capture mode.");
	            return null;
	         }
	         MethodCallHandler.throwIllegalArgumentMessage("Invalid voice request.");
	         return null;
	      }
	      CheckFailures.error("End the live voice call before starting another recording.");
	      return null;
	   }
   
   // Bit 1 of defaults matches any request, bit 2 uses the "cancelled" reason.
   public static void stopRecording(final VoiceController controller, String requestId, String reason, final int defaults) {
	      // With defaults 3, any running session is stopped with reason "cancelled"; with 0, only
	      // a session whose id equals requestId is stopped, and a mismatch or no session does
	      // nothing.
	      RecordingSession target = null;
	      if ((defaults & 0x1) != 0x0) {
	         requestId = null;
	      }
	      if ((defaults & 0x2) != 0x0) {
	         reason = "cancelled";
	      }
	      final RecordingSession session = controller.recording;
	      if (session != null) {
	         if (requestId == null || Equality.areEqual(session.requestId, requestId)) {
	            target = session;
	         }
	         if (target != null) {
	            // The reason is set before stopping; playCallSound no longer counts a session with
	            // a non-null stopReason as microphoneActive. The session itself stays in
	            // recording.
	            target.stopReason = reason;
	            // Failures from AudioRecord.stop are ignored, so the reason stays recorded even if
	            // the stop call fails.
	            try {
	               AudioRecord audioRecord = target.audioRecord;
	               if (audioRecord != null) {
	                  audioRecord.stop();
	               }
	            }
	            catch (Exception e) {}
	         }
	      }
	   }
   
   /**
    * Tries up to six configurations in order, audio source 7 at 24000, 16000 and 48000 Hz, then
    * source 6 at the same rates, and returns the first record that initializes.
    */
   public static AudioRecord createAudioRecord() {
	      for (Number source : (List<Number>) ArrayUtils.listOf(new Integer[] { 7, 6 })) {
	         final int audioSource = source.intValue();
	         for (Number rate : (List<Number>) ArrayUtils.listOf(new Integer[] { 24000, 16000, 48000 })) {
	            final int sampleRate = rate.intValue();
	            // Mono 16-bit PCM (channel mask 16, encoding 2); a minimum of zero or below means
	            // the platform rejects the combination, so it is skipped.
	            final int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, 16, 2);
	            if (minBufferSize > 0) {
	               AudioRecord record;
	               // Permission failures propagate; other failures move on to the next configuration.
	               try {
	                  // The buffer holds at least 200 ms: 24000 / 5 * 2 gives 9600 bytes, that is
	                  // 4800 two-byte samples, unless the platform minimum is larger.
	                  record = new AudioRecord.Builder().setAudioSource(audioSource).setAudioFormat(new AudioFormat.Builder().setSampleRate(sampleRate).setChannelMask(16).setEncoding(2).build()).setBufferSizeInBytes(Math.max(minBufferSize, sampleRate / 5 * 2)).build();
	               }
	               catch (SecurityException e) {
	                  throw e;
	               }
	               catch (Exception e) {
	                  continue;
	               }
	               // State 1 is AudioRecord.STATE_INITIALIZED; a record in any other state is
	               // released before the next attempt so its resources are not kept.
	               if (record.getState() == 1) {
	                  return record;
	               }
	               try {
	                  record.release();
	               }
	               catch (Exception e) {}
	            }
	         }
	      }
	      // Reached only when every configuration failed to build or initialize.
	      CheckFailures.error("This phone could not initialize microphone PCM capture.");
	      return null;
	   }
   
   public final void speak(final String requestId, final String text, final String language) {
	      requestId.getClass();
	      text.getClass();
	      // Requires no attached engine and a non-blank text of at most 4000 chars, counted as
	      // String length in UTF-16 units.
	      if (!AssistantRuntime.isEngineAttached()) {
	         if (!KotlinTextUtils.isBlank(text) && text.length() <= 4000) {
	            // Cancelling first stops the engine, drops any waiting operation and reports
	            // "cancelled" for the previous id, so a new reply replaces the old one.
	            this.cancelSpeech();
	            // The id is set before the call check, so on that path it stays set after the
	            // error is posted.
	            this.speakingRequestId = requestId;
	            Context appContext = this.context;
	            if (AudioState.isInCall(appContext.getSystemService(AudioManager.class).getMode())) {
	               this.postError(requestId, "error", "Spoken replies are paused while a phone or WhatsApp call is active.");
	               return;
	            }
	            BackgroundOperation operation = new BackgroundOperation(this, requestId, language, text, 2);
	            if (this.speechPending) {
	               // With the engine already ready, speech starts at once on the calling thread.
	               operation.call();
	               return;
	            }
	            // Speech starts once the engine reports that it is ready.
	            this.pendingSpeech = operation;
	            if (this.tts == null) {
	               // The engine is built once with the application context; later calls reuse it
	               // and only replace pendingSpeech.
	               this.tts = new TextToSpeech(appContext.getApplicationContext(), new SpeechInitListener(this));
	            }
	            return;
	         }
	         MethodCallHandler.throwIllegalArgumentMessage("The spoken reply must contain 1\u20134000 characters.");
	         return;
	      }
	      CheckFailures.error("Live voice is already using the speaker.");
	   }
   
   public final void postError(final String requestId, final String event, final String message) {
	      // Posted to the main thread like postEvent, but the post result is discarded.
	      DeferredTask2 task = new DeferredTask2(this, requestId, event, message, 3);
	      this.mainHandler.post(task);
	   }
   
   public final void cancelSpeech() {
	      // Cancelling speech also ends any cue tone.
	      this.releaseTone();
	      // The id is read and cleared before stopping, so a second call finds null and sends no
	      // second "cancelled" event.
	      final String requestId = this.speakingRequestId;
	      this.speakingRequestId = null;
	      this.pendingSpeech = null;
	      final TextToSpeech speech = this.tts;
	      if (speech != null) {
	         speech.stop();
	      }
	      if (requestId != null) {
	    	  Map event = MapUtils.mapOf(new Pair("requestId", requestId), new Pair("event", "cancelled"));
	    	  // Sent straight to eventSink on the calling thread, not posted through mainHandler.
	    	  this.eventSink.send("voiceSpeechEvent", event);
	      }
	   }
   
   public final Map playCallSound(final String sound) {
	      Integer noDuration = 0;
	      sound.getClass();
	      // Only "start" and "end" are accepted; anything else falls through to the argument error
	      // at the end.
	      boolean known = ArraySets.setOf(new String[] { "start", "end" }).contains(sound);
	      String reason = null;
	      if (known) {
	    	  // A new cue first ends any tone still playing.
	    	  this.releaseTone();
	         AudioManager audioManager = this.context.getSystemService(AudioManager.class);
	         int ringerMode = audioManager.getRingerMode();
	         int interruptionFilter = this.context.getSystemService(NotificationManager.class).getCurrentInterruptionFilter();
	         int streamVolume = audioManager.getStreamVolume(1);
	         String deviceReason;
	         // Device checks come first and the first match wins: a call gives phoneBusy, ringer
	         // mode other than 2 (normal) gives silentMode, interruption filter other than 1 (all)
	         // gives doNotDisturb, and zero volume on stream 1 gives muted. A silenced phone
	         // during a call reports phoneBusy.
	         if (AudioState.isInCall(audioManager.getMode())) {
	            deviceReason = "phoneBusy";
	         } else if (ringerMode != 2) {
	            deviceReason = "silentMode";
	         } else if (interruptionFilter != 1) {
	            deviceReason = "doNotDisturb";
	         } else if (streamVolume <= 0) {
	            deviceReason = "muted";
	         } else {
	            deviceReason = null;
	         }
	         if (deviceReason == null) {
	            // Without a device reason, an attached engine or a session with no stopReason
	            // gives microphoneActive; otherwise a current speech id gives speechActive.
	            if (!AssistantRuntime.isEngineAttached()) {
	               RecordingSession session = this.recording;
	               if (session == null || session.stopReason != null) {
	                  if (this.speakingRequestId != null) {
	                     reason = "speechActive";
	                  }
	               } else {
	                  reason = "microphoneActive";
	               }
	            } else {
	               reason = "microphoneActive";
	            }
	         } else {
	            reason = deviceReason;
	         }
	         // Any refusal returns played false with the reason and durationMs 0, and no tone is
	         // created.
	         if (reason != null) {
	            Pair[] pairs = new Pair[3];
	            pairs[0] = new Pair("played", Boolean.FALSE);
	            pairs[1] = new Pair("reason", reason);
	            pairs[2] = new Pair("durationMs", noDuration);
	            return MapUtils.mapOf(pairs);
	         }
	         try {
	            ToneGenerator generator = new ToneGenerator(1, 18);
	            this.toneGenerator = generator;
	            int duration;
	            // The start cue lasts 120 ms and the end cue 160 ms.
	            if (sound.equals("start")) {
	               duration = 120;
	            } else {
	               duration = 160;
	            }
	            // A false from startTone counts as unavailable and the generator is released at
	            // once.
	            if (!generator.startTone(sound.equals("start") ? 25 : 26, duration)) {
	               this.releaseTone();
	               Pair[] pairs = new Pair[3];
	               pairs[0] = new Pair("played", Boolean.FALSE);
	               pairs[1] = new Pair("reason", "unavailable");
	               pairs[2] = new Pair("durationMs", noDuration);
	               return MapUtils.mapOf(pairs);
	            }
	            DeferredRunnable stopTask = this.toneStopTask = new DeferredRunnable(this, 18, generator);
	            // The stop runs 80 ms after the tone length: at 200 ms for start and 240 ms for
	            // end.
	            this.mainHandler.postDelayed(stopTask, duration + 80L);
	            Pair[] pairs = new Pair[2];
	            pairs[0] = new Pair("played", Boolean.TRUE);
	            // The reported duration adds 100 ms: 220 for start and 260 for end.
	            Integer reported = duration + 100;
	            pairs[1] = new Pair("durationMs", reported);
	            return MapUtils.mapOf(pairs);
	         } catch (Exception e) {
	            this.releaseTone();
	            Pair[] pairs = new Pair[3];
	            pairs[0] = new Pair("played", Boolean.FALSE);
	            pairs[1] = new Pair("reason", "unavailable");
	            pairs[2] = new Pair("durationMs", noDuration);
	            return MapUtils.mapOf(pairs);
	         }
	      }
	      MethodCallHandler.throwIllegalArgumentMessage("Choose a start or end call sound.");
	      return null;
	   }
   
   public final void releaseTone() {
	      final DeferredRunnable toneStopTask = this.toneStopTask;
	      if (toneStopTask != null) {
	         // Removes the pending stop first, then stops and releases the generator in separate
	         // guarded steps, so a failing stopTone still lets release run; with nothing active
	         // both fields are simply left null.
	         this.mainHandler.removeCallbacks(toneStopTask);
	      }
	      this.toneStopTask = null;
	      try {
	         final ToneGenerator toneGenerator = this.toneGenerator;
	         if (toneGenerator != null) {
	            toneGenerator.stopTone();
	         }
	      }
	      catch (Exception e) {}
	      try {
	         final ToneGenerator toneGenerator = this.toneGenerator;
	         if (toneGenerator != null) {
	            toneGenerator.release();
	         }
	      }
	      catch (Exception e) {}
	      this.toneGenerator = null;
	   }

   /** Same as stopRecording: the activity's name for cancelling a capture. */
   public static void cancelCapture(final VoiceController controller, final String requestId, final String reason, final int defaults) {
	      stopRecording(controller, requestId, reason, defaults);
	   }

   /** Same as stopRecording. */
   public static void stopRecording$default(final VoiceController controller, final String requestId, final String reason, final int defaults) {
	      stopRecording(controller, requestId, reason, defaults);
	   }

   /** Same as playCallSound. */
   public final Map playCue(final String sound) {
	      return this.playCallSound(sound);
	   }

   /** Same as cancelSpeech. */
   public final void stopSpeaking() {
	      this.cancelSpeech();
	   }
}
