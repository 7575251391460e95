/*
 * Runs one of four activity-side operations picked by mode and reports through the given
 * MethodResult. Modes 0 and 1 pass a WebBridgeTask to MainActivity.runInBackground, and mode 1
 * first registers the contacts observer. Mode 2 starts a one-shot location lookup and stores it in
 * the activity's closeHandle. Any other mode starts a voice recording into a new library file, but
 * only after checking that no live voice engine, wake listening, recorder or pending voice request
 * is active and that the phone is not in a call audio mode. Failures leave run as thrown
 * exceptions, rethrown unchecked.
 */
package unnamed;

import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Looper;

import com.belnolia.belnolia_crm.CrmWakeService;
import com.belnolia.belnolia_crm.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class ActivityAction implements Task {
   public final int mode;
   public final MainActivity activity;
   public final MethodResult callback;

   public ActivityAction(MainActivity activity, MethodResult callback, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.callback = callback;
   }

   /**
    * Each branch either returns Unit.INSTANCE or throws; result stays null only on paths where the
    * helper called just before is expected to throw.
    */
   @Override
   public final Object run() {
      try {
         int mode = this.mode;
         int index = 0;
         Unit result = null;
         switch(mode) {
         case 0: {
            MainActivity activity = this.activity;
            MainActivity.runInBackground(activity, this.callback, new WebBridgeTask(activity, 0));
            return Unit.INSTANCE;
         }
         case 1: {
            MainActivity activity = this.activity;
            MethodResult callback = this.callback;
            int stateCode = MainActivity.stateCode;
            activity.registerContactsObserver();
            MainActivity.runInBackground(activity, callback, new WebBridgeTask(activity, 1));
            return Unit.INSTANCE;
         }
         case 2: {
            MainActivity activity = this.activity;
            MethodResult callback = this.callback;
            // A non-null closeHandle makes this call throw instead of starting a second lookup.
            if(activity.closeHandle == null) {
               LookupCallback lookupCallback = new LookupCallback(activity, callback);
               LocationLookup lookup = new LocationLookup(activity, lookupCallback);
               // The lookup is stored before any provider is queried, so a call that arrives while
               // providers are being requested hits the guard above.
               activity.closeHandle = lookup;
               boolean hasFinePermission = lookup.hasFinePermission;
               LocationManager locationManager = lookup.locationManager;

               startLookup: {
                  ArrayList providers;
                  try {
                     // Providers the lookup can use right now
                     providers = new ArrayList<>();
                     for(String provider : locationManager.getAllProviders()) {
                        // Only gps, network and fused are kept, gps also needs fine permission,
                        // and every kept provider must be enabled. Example: with coarse permission
                        // only and both gps and network enabled, the list holds just network.
                        if(ArrayUtils.listOf(new String[]{"gps", "network", "fused"}).contains(provider)
                              && (!Intrinsics.areEqual(provider, "gps") || hasFinePermission)
                              && locationManager.isProviderEnabled(provider)) {
                           providers.add(provider);
                        }
                     }
                  } catch (Exception e) {
                     // Any exception while listing or checking providers ends the lookup with this
                     // error, and the labeled break skips the request stage.
                     lookup.finish(null, new IllegalStateException("Location permission or services changed. Check your phone's Location settings and try again."));
                     break startLookup;
                  }

                  if(providers.isEmpty()) {
                     String message;
                     // Without fine permission, gps was filtered out above, so the message asks
                     // for precise location.
                     if(!hasFinePermission) {
                        message = "Enable Location services and allow precise location, or choose a Google Maps link manually.";
                     } else {
                        message = "Location is turned off or unavailable. Enable it in your phone's Location settings and try again.";
                     }

                     lookup.finish(null, new IllegalStateException(message));
                  } else {
                     // pendingCount is set to the provider count before any request begins, and a
                     // 20000 ms timeout runnable is posted on the lookup's handler.
                     lookup.pendingCount = providers.size();
                     lookup.handler.postDelayed(lookup.timeoutRunnable, 20000L);
                     int size = providers.size();

                     while(index < size) {
                        Object item = providers.get(index);
                        index++;
                        String provider = (String)item;
                        // Providers still left once the lookup is marked stopped are not
                        // requested.
                        if(!lookup.stopped) {
                           try {
                              // On API 30 and later, getCurrentLocation runs with a
                              // CancellationSignal kept in the lookup and delivers on the main
                              // executor. The continue stops the older single-update listener path
                              // from also registering.
                              if(Build.VERSION.SDK_INT >= 30) {
                                 CancellationSignal signal = new CancellationSignal();
                                 lookup.cancellationSignals.add(signal);
                                 locationManager.getCurrentLocation(provider, signal, lookup.activity.getMainExecutor(), new LocationConsumer(lookup, provider));
                                 continue;
                              }
                              LocationUpdateListener listener = new LocationUpdateListener(lookup, provider);
                              lookup.listeners.add(listener);
                              locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
                           } catch (Exception e) {
                              // A provider whose request throws is reported to the lookup as a
                              // null result for that provider, and the loop goes on to the next
                              // one.
                              lookup.onProviderResult(provider, null);
                           }
                        }
                     }
                  }
               }

               result = Unit.INSTANCE;
            } else {
               StateErrors.throwIllegalStateMessage("A location lookup is already in progress.");
            }

            return result;
         }
         default: {
            MainActivity activity = this.activity;
            MethodResult callback = this.callback;
            VoicePreviewPlayer player = activity.voicePreviewPlayer;
            if(player != null) {
               // Any voice preview playback is stopped before the recording checks run.
               VoicePreviewPlayer.stopPlayback$default(player, null, 3);
            }

            AssistantRuntime runtime = AssistantRuntime.INSTANCE;
            // The checks run in a fixed order: live engine, wake service, recorder, session
            // recording and pending request, then call audio mode. Each failing check throws its
            // own message.
            if(!AssistantRuntime.isEngineAttached()) {
               AtomicLong sessionCounter = CrmWakeService.sessionCounter;
               // The wake service state is refreshed before its snapshot is read, and recording is
               // refused when the snapshot's active value is TRUE.
               WakeServiceCompanion.refresh(activity);
               if(!Intrinsics.areEqual(WakeServiceCompanion.snapshot(activity).get("active"), Boolean.TRUE)) {
                  if(activity.recorder == null) {
                     VoiceController session = activity.assistantSession;
                     if((session == null || session.recording == null) && activity.pendingVoiceRequestId == null) {
                        int audioMode = activity.getSystemService(AudioManager.class).getMode();
                        // AudioManager modes 1, 2 and 3 are ringtone, in-call and
                        // in-communication, and recording is refused in any of them.
                        if(!ArrayUtils.listOf(new Integer[]{1, 2, 3}).contains(audioMode)) {
                           AudioPreparer preparer = AudioPreparer.INSTANCE;
                           String scopeKey = AudioPreparer.currentScopeKey(activity);
                           LocalDataStore dataStore = LocalDataStore.INSTANCE;
                           // The name is built from the current time, for example
                           // Voice-123456.m4a, and then passed through uniqueFileName.
                           File file = LocalDataStore.libraryFile(activity, LocalDataStore.uniqueFileName("Voice-" + System.currentTimeMillis() + ".m4a"));
                           MediaRecorder recorder;
                           if(Build.VERSION.SDK_INT >= 31) {
                              recorder = RecorderFactory.create(activity);
                           } else {
                              recorder = new MediaRecorder();
                           }

                           try {
                              // These MediaRecorder values are microphone source, MPEG-4 container
                              // and AAC encoder, at 128 kbps and 44.1 kHz, which matches the .m4a
                              // name.
                              recorder.setAudioSource(1);
                              recorder.setOutputFormat(2);
                              recorder.setAudioEncoder(3);
                              recorder.setAudioEncodingBitRate(128000);
                              recorder.setAudioSamplingRate(44100);
                              recorder.setOutputFile(file.getAbsolutePath());
                              recorder.prepare();
                              recorder.start();
                              // Recorder state goes on the activity only after start succeeds, so
                              // a failed start leaves no recorder recorded there.
                              activity.recorder = recorder;
                              activity.recordingFile = file;
                              activity.recordingInterrupted = false;
                              activity.recordingBusinessId = scopeKey;
                           } catch (Exception e) {
                              // On failure the recorder is released and the partial file deleted
                              // before the exception goes to run's handler.
                              recorder.release();
                              file.delete();
                              throw e;
                           }

                           // This mode reports success on the callback directly, while modes 0 and
                           // 1 hand the callback to runInBackground.
                           callback.success(null);
                           return Unit.INSTANCE;
                        }

                        ArgumentErrors.throwIllegalArgumentMessage("Phone and WhatsApp call audio cannot be recorded by this app. Record a spoken recap after the call, or import a recording you are entitled to use.");
                        return result;
                     }
                  }

                  StateErrors.throwIllegalStateMessage("A recording is already in progress.");
               } else {
                  ArgumentErrors.throwIllegalArgumentMessage("Turn off wake listening before recording a voice profile or recap.");
               }
            } else {
               StateErrors.throwIllegalStateMessage("End the live voice call before starting another recording.");
            }

            return result;
         }
         }
      } catch (Throwable thrown) {
         // Throwables pass through unchanged, so checked exceptions such as an IOException from
         // prepare leave run without being wrapped.
         throw rethrow(thrown);
      }
   }

   // Rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
