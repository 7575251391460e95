/*
 * Packs many small jobs into one Runnable so they can be posted to handlers and executors; kind
 * picks the branch in run and target is cast to the type that branch expects. Some branches repost
 * this same instance to keep polling: kind 1 every second while the media viewer stays resumed,
 * kind 2 every 200 ms while a voice preview has a request id. Kind 18 hands a future's failure to
 * a new kind 17 runnable on the main handler, and kind 22 delegates to its owning TaskPool.
 */
package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnolia.belnolia_crm.CrmMediaViewerActivity;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/** Runs one of several small tasks, chosen by {@link #kind}, against {@link #target}. */
public final class TaskRunnable implements Runnable {
   public final int kind;
   public final Object target;
   /** The work of kind 27, a Callable; null for the other kinds. */
   public final Object task;
   /**
    * Read only by kind 22, together with owner, as the argument to runTask.
    */
   public final int index;
   public final TaskPool owner;

   /**
    * For kinds that need only a target; the argument order is kind first, the reverse of the
    * three-argument constructor.
    */
   public TaskRunnable(int kind, Object target) {
      this.kind = kind;
      this.target = target;
      this.task = null;
      this.owner = null;
      this.index = 0;
   }

   /**
    * Kind 27 runs task, a Callable, and completes target, a ResultHolder, with its value or its
    * failure.
    */
   public TaskRunnable(Object target, int kind, Object task) {
      this.kind = kind;
      this.target = target;
      this.task = task;
      this.owner = null;
      this.index = 0;
   }

   /**
    * Runs the task at index on its owning pool.
    * This is kind 22; target is the pool as well.
    */
   public TaskRunnable(TaskPool taskPool, int i) {
      this.kind = 22;
      this.target = taskPool;
      this.task = null;
      this.owner = taskPool;
      this.index = i;
   }

   /**
    * Any kind outside 0 to 22 and 27 falls through to the default branch, which expects a
    * RuntimeHolder.
    */
   @Override // java.lang.Runnable
   public final void run() {
      switch(this.kind) {
      case 0:
         // Swallows only the two failures recognised by their exact message, one raised after
         // instance state is saved and one from a missing host handler; other messages and other
         // exception types propagate.
         try {
            PendingTransactions.execute((PendingTransactions)this.target);
         } catch (IllegalStateException e) {
            if(!TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
               throw e;
            }
         } catch (NullPointerException e) {
            if(!TextUtils.equals(e.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
               throw e;
            }
         }
         return;
      case 1: {
         CrmMediaViewerActivity activity = (CrmMediaViewerActivity)this.target;
         // Runs only while the activity is resumed and not finishing; each pass re-applies the
         // screenshot policy and, once media is prepared, refreshes the seek bar and a label of
         // position / duration followed by the speed and a multiplication sign.
         if(activity.resumed && !activity.isFinishing()) {
            activity.applyScreenshotPolicy();
            if(activity.prepared) {
               try {
                  MediaPlayer player = activity.player;
                  if(player != null) {
                     // Pause while a call or other non-normal audio mode is active
                     if(activity.getSystemService(AudioManager.class).getMode() != 0 && player.isPlaying()) {
                        activity.pausePlayback();
                     }

                     ProgressBar seek = activity.seek;
                     if(seek == null) {
                        Equality.fail("seek");
                        throw null;
                     }

                     seek.setProgress(player.getCurrentPosition());
                     TextView status = activity.status;
                     if(status == null) {
                        Equality.fail("status");
                        throw null;
                     }

                     status.setText(CrmMediaViewerActivity.formatTime(activity, player.getCurrentPosition()) + " / "
                           + CrmMediaViewerActivity.formatTime(activity, player.getDuration()) + " \u00b7 " + activity.speed + "\u00d7");
                  }
               } catch (Throwable ignored) {
               }
            }

            // The repost sits outside the try, so a failed refresh does not stop the one-second
            // loop; it stops once the activity is no longer resumed or is finishing.
            activity.handler.postDelayed(this, 1000L);
         }
         return;
      }
      case 2: {
         VoicePreviewPlayer player = (VoicePreviewPlayer)this.target;
         if(player.requestId != null) {
            Object stillPlaying;
            try {
               // Audio mode 0 is AudioManager.MODE_NORMAL; playback continues only while the
               // runtime is ready, no engine is attached and the stored account still matches the
               // current one.
               stillPlaying = AssistantRuntime.isReady() && ((AudioManager)player.audioManager).getMode() == 0
                     && !AssistantRuntime.isEngineAttached() && Equality.equal((String)player.accountId, player.currentAccountKey());
            } catch (Throwable e) {
               stillPlaying = new Failure(e);
            }

            // An exception during the check counts as false, so a failing check ends playback
            // through finishPlayback$default instead of polling again in 200 ms.
            if(!(Boolean)(stillPlaying instanceof Failure ? Boolean.FALSE : stillPlaying)) {
               VoicePreviewPlayer.finishPlayback$default(player, null, 1);
            } else {
               ((Handler)player.handler).postDelayed(this, 200L);
            }
         }
         return;
      }
      case 3: {
         DialogTask task = (DialogTask)this.target;
         task.listener.onDismiss(task.dialog);
         return;
      }
      case 4: {
         ViewTask task = (ViewTask)this.target;
         if(task.view != null) {
            task.requireView().getClass();
         }
         return;
      }
      case 5:
         ((ActiveSwitch)this.target).setActive(true);
         return;
      case 6: {
         ObservableValue holder = (ObservableValue)this.target;
         Object value;
         // Taking the pending value and resetting it to NOT_SET happen as one locked step;
         // setValue runs after the lock is released.
         synchronized(holder.lock) {
            value = holder.pendingValue;
            holder.pendingValue = ObservableValue.NOT_SET;
         }
         holder.setValue(value);
         return;
      }
      case 7:
         ((Connector)this.target).connect();
         return;
      case 8: {
         ClientLogger logger = ((Connector)((ClientHolder)this.target).client).logger;
         logger.log(logger.getClass().getName().concat(" disconnecting because it was signed out."));
         return;
      }
      case 9:
         ((EventSource)this.target).dispatcher.dispatch(new ConnectionStatus(4, null, null));
         return;
      case 10:
         ((Runner)this.target).execute();
         return;
      case 11: {
         CancellableHolder holder = (CancellableHolder)this.target;
         // Cancels under holder.lock; with no cancelable stored this does nothing.
         synchronized(holder.lock) {
            Cancelable cancelable = (Cancelable)holder.cancelable;
            if(cancelable != null) {
               cancelable.cancel();
            }
         }
         return;
      }
      case 12: {
         // Handles the app going to the background: logs it, marks the session helper as
         // backgrounded and, when config.isEnabled() is false, records session state and flushes
         // its tracker before the timestamp is logged.
         BackgroundEvent event = (BackgroundEvent)this.target;
         LogErrorHandler errorHandler = event.logErrors;
         long timestampMillis = event.timestampMillis;
         long sessionTimestamp = event.sessionTimestamp;
         errorHandler.ensureInitialized();
         AppMeasurementRuntime runtime = (AppMeasurementRuntime)errorHandler.owner;
         DiagLogger logger = runtime.logger;
         Context context = runtime.appContext;
         AppMeasurementRuntime.requireInitialized(logger);
         logger.info.log("Application going to the background");
         SessionHelper sessionHelper = runtime.sessionHelper;
         AppMeasurementRuntime.requireActive(sessionHelper);
         sessionHelper.ensureInitialized();
         sessionHelper.background = true;
         ConfigSource config = runtime.config;
         if(!config.isEnabled()) {
            AppMeasurementRuntime.requireActive(sessionHelper);
            SessionState state = sessionHelper.state;
            state.record(false, false, sessionTimestamp);
            AppMeasurementRuntime.requireActive(sessionHelper);
            state.tracker.flush();
         }

         DiagLogger timingLogger = runtime.logger;
         AppMeasurementRuntime.requireInitialized(timingLogger);
         timingLogger.timing.logWithDetail(timestampMillis, "Application backgrounded at: timestamp_millis");
         EventRecorder recorder = runtime.recorder;
         AppMeasurementRuntime.requireActive(recorder);
         recorder.ensureInitialized();
         recorder.validate();
         AppMeasurementRuntime recorderOwner = (AppMeasurementRuntime)recorder.owner;
         SessionRecorder sessionRecorder = recorderOwner.getSessionRecorder();
         sessionRecorder.ensureInitialized();
         sessionRecorder.validate();
         // Skipped while a session is pending on storage older than version 242600
         snapshot: {
            if(sessionRecorder.isPending()) {
               Storage storage = ((AppMeasurementRuntime)sessionRecorder.owner).storage;
               AppMeasurementRuntime.requireReady(storage);
               if(storage.getVersion() < 242600) {
                  break snapshot;
               }
            }

            // The session info built here is queued on the recorder as a RecorderTask rather than
            // handled inline.
            SessionRecorder current = recorderOwner.getSessionRecorder();
            current.ensureInitialized();
            current.validate();
            SessionInfo info = current.createSessionInfo(true);
            current.enqueue(new RecorderTask(current, info, 2));
         }

         // An upload job is scheduled only when eligibility is 2, checked here and again inside
         // the scheduler, which otherwise logs the eligibility name and schedules nothing.
         if(runtime.getUploadScheduler().getEligibility() == 2) {
            Storage storage = runtime.storage;
            AppMeasurementRuntime.requireReady(storage);
            long delayMillis;
            // The delay is 10000 ms when the package flag is on, otherwise the value config
            // resolves for this package from Flags.delayDefault.
            if(storage.isFlagEnabled(context.getPackageName(), config.packageFlags)) {
               delayMillis = 10000L;
            } else {
               delayMillis = config.resolveLong(context.getPackageName(), Flags.delayDefault);
            }

            UploadScheduler scheduler = runtime.getUploadScheduler();
            AppMeasurementRuntime schedulerOwner = (AppMeasurementRuntime)scheduler.owner;
            scheduler.validate();
            scheduler.ensureInitialized();
            int eligibility = scheduler.getEligibility();
            if(eligibility != 2) {
               DiagLogger uploadLogger = schedulerOwner.logger;
               AppMeasurementRuntime.requireInitialized(uploadLogger);
               uploadLogger.upload.logWithDetail(EligibilityText.nameOf(eligibility), "[sgtm] Not eligible for Scion upload");
            } else {
               JobScheduler pendingScheduler = scheduler.jobScheduler;
               // The job id is the scheduler's base id plus 1; an existing pending job with that
               // id is only logged, since JobScheduler replaces a job scheduled again under the
               // same id.
               if(pendingScheduler != null && pendingScheduler.getPendingJob(scheduler.getBaseJobId() + 1) != null) {
                  DiagLogger uploadLogger = schedulerOwner.logger;
                  AppMeasurementRuntime.requireInitialized(uploadLogger);
                  uploadLogger.upload.log("[sgtm] There's a pending background upload job, override it.");
               }

               DiagLogger uploadLogger = schedulerOwner.logger;
               AppMeasurementRuntime.requireInitialized(uploadLogger);
               uploadLogger.upload.logWithDetails("[sgtm] Scheduling background upload: delay millis, jobId", delayMillis, scheduler.getBaseJobId() + 1);
               PersistableBundle extras = new PersistableBundle();
               extras.putString("action", "com.google.android.gms.measurement.SCION_UPLOAD");
               // Network type 1 is JobInfo.NETWORK_TYPE_ANY, and the minimum latency is the delay
               // chosen above.
               JobInfo jobInfo = new JobInfo.Builder(scheduler.getBaseJobId() + 1,
                     new ComponentName(schedulerOwner.appContext, "com.google.android.gms.measurement.AppMeasurementJobService"))
                     .setRequiredNetworkType(1).setMinimumLatency(delayMillis).setExtras(extras).build();
               JobScheduler jobScheduler = scheduler.jobScheduler;
               Entries.checkNotNull(jobScheduler);
               int result = jobScheduler.schedule(jobInfo);
               DiagLogger resultLogger = schedulerOwner.logger;
               AppMeasurementRuntime.requireInitialized(resultLogger);
               // JobScheduler.schedule returns 1, RESULT_SUCCESS, on success; any other result is
               // logged as FAILURE.
               resultLogger.upload.logWithDetail(result == 1 ? "SUCCESS" : "FAILURE", "[sgtm] Background upload job scheduled with result");
            }
         }
         return;
      }
      case 13:
         ((UploadScheduler)((SchedulerHolder)this.target).scheduler).getDiagLogger().upload.log("[sgtm] Finished client uploading job from DelayedRunnable.");
         return;
      case 14: {
         SessionRecorder recorder = ((ServiceWrapper)this.target).recorder;
         recorder.bindService(new ComponentName(((AppMeasurementRuntime)recorder.owner).appContext, "com.google.android.gms.measurement.AppMeasurementService"));
         return;
      }
      case 15: {
         SessionRecorder recorder = ((ServiceWrapper)((ServiceHolder)this.target).wrapper).recorder;
         TaskQueue taskQueue = ((AppMeasurementRuntime)recorder.owner).taskQueue;
         AppMeasurementRuntime.requireInitialized(taskQueue);
         // The recorder is not touched on this thread; a SessionTask for it is posted onto the
         // runtime's task queue.
         taskQueue.post(new SessionTask(recorder, 0));
         return;
      }
      case 16: {
         EventRecorder recorder = ((AppMeasurementRuntime)this.target).recorder;
         AppMeasurementRuntime.requireActive(recorder);
         recorder.logLegacyEvent("legacy_log_event");
         return;
      }
      case 17:
         // Throws the execution failure's cause wrapped in a RuntimeException; kind 18 posts this
         // to the main handler, so the failure surfaces on the main thread.
         throw new RuntimeException(((ExecutionException)this.target).getCause());
      case 18: {
         ListenableFuture future = (ListenableFuture)this.target;
         try {
            // Lets the checked exception raised by await be caught below
            if(false) {
               throw (ExecutionException)null;
            }
            FutureWaiter.await(future);
         } catch (ExecutionException e) {
            // Only an ExecutionException is turned into a kind 17 rethrow; this runnable itself
            // then returns normally.
            TaskRunnable rethrow = new TaskRunnable(17, e);
            AppHelpers.getMainHandler().post(rethrow);
         }
         return;
      }
      case 19: {
         FlagListener listener = (FlagListener)this.target;
         try {
            // Any failure from the wait is logged at info level and not rethrown.
            FutureWaiter.await(listener);
         } catch (Exception e) {
            Log.i("PhFlagUpdateRegistry", "Failed to register flag update listener which may lead to stale flags.", e);
         }
         return;
      }
      case 20:
         // When the enabled flag reads true, the process kills itself and also calls
         // System.exit(0); otherwise nothing happens.
         if((Boolean)((ProcessReaperTask)this.target).enabled.get()) {
            Log.i("PhenotypeProcessReaper", "Killing process to refresh experiment configuration");
            Process.killProcess(Process.myPid());
            System.exit(0);
         }
         return;
      case 21: {
         StorageInfoTask task = (StorageInfoTask)this.target;
         try {
            FutureWaiter.await(task);
         } catch (Exception e) {
            // Level 3 is Log.DEBUG, so the failure is logged only when debug logging is on for
            // this tag; it is never rethrown.
            if(Log.isLoggable("StorageInfoHandler", 3)) {
               Log.d("StorageInfoHandler", "Failed to get storage info from GMS", e);
            }
         }
         return;
      }
      case 22:
         // owner is set only by the TaskPool constructor, which also fixes kind 22.
         this.owner.runTask(this.index);
         return;
      case 27: {
         ResultHolder holder = (ResultHolder)this.target;
         // An Error or other Throwable is handed on wrapped in a RuntimeException.
         try {
            // Only the value of a successful call reaches setResult; an Exception goes to
            // setException unchanged.
            holder.setResult(((Callable)this.task).call());
         } catch (Exception e) {
            holder.setException(e);
         } catch (Throwable e) {
            holder.setException(new RuntimeException(e));
         }
         return;
      }
      default:
         ((RuntimeHolder)this.target).runtime.getUploadScheduler().setDelayMillis((Long)Flags.uploadFlag.get(null));
         return;
      }
   }
}
