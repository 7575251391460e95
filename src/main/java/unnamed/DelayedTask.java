/*
 * Deferred Runnable that does one of three jobs, chosen by the constructor used: poll until the
 * wake service has started, send a screen_view analytics event, or record an analytics event. The
 * same untyped fields carry different types for each job, and run casts them back according to
 * mode, so a field's meaning is fixed by whichever constructor set it. Only the polling job
 * reschedules itself, on the Handler passed in.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.belnolia.belnolia_crm.CrmWakeService;

import java.util.Objects;

public final class DelayedTask implements Runnable {
   public final int mode;
   public final Object first;
   public final Object second;
   public final Object innerCallback;
   public final long time;
   public final Object target;

   /**
    * Polling job: time is an absolute SystemClock.elapsedRealtime deadline, not a delay, and the
    * callback receives either the start result or an IllegalStateException.
    */
   public DelayedTask(StartRequest request, ResultTask callback, Context context, long time, Handler target) {
      this.mode = 0;
      this.first = request;
      this.second = callback;
      this.innerCallback = context;
      this.time = time;
      this.target = target;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0:
            // Polls until the wake service has started for this request, or gives up after the deadline.
            if (CrmWakeService.generation.get() != ((StartRequest) this.first).generation) {
               IllegalStateException cancelled = new IllegalStateException("Wake listening was cancelled.");
               ((ResultTask) this.second).complete(null, cancelled);
            } else {
               CrmWakeService service = CrmWakeService.activeService;
               // The service is not ready if none is active, if it has stopped, or if it was
               // started for another generation; only in that case is the deadline checked.
               if (service == null || service.stopped.get() || service.startGeneration != ((StartRequest) this.first).generation) {
                  long now = SystemClock.elapsedRealtime();
                  // Past the deadline, Entries.stop runs before the failure is reported. Otherwise
                  // the same task is posted again after 25 ms, so a 2000 ms window allows about 80
                  // checks.
                  if (now >= this.time) {
                     Entries.stop((Context) this.innerCallback);
                     IllegalStateException failure = new IllegalStateException("Android could not start wake listening. Keep the app open and try again.");
                     ((ResultTask) this.second).complete(null, failure);
                  } else {
                     ((Handler) this.target).postDelayed(this, 25L);
                  }
               } else {
                  ((ResultTask) this.second).complete(Entries.start((Context) this.innerCallback), null);
               }
            }
            return;
         case 1:
            {
               ScreenReporter reporter = (ScreenReporter) this.target;
               Bundle params = (Bundle) this.first;
               ScreenCallback previous = (ScreenCallback) this.second;
               ScreenCallback current = (ScreenCallback) this.innerCallback;
               long time = this.time;
               // Screen name and class are removed from the caller's Bundle before
               // buildEventBundle sees it.
               params.remove("screen_name");
               params.remove("screen_class");
               AppRuntime runtime = (AppRuntime) reporter.runtime;
               RuntimeConfig config = runtime.config;
               AnalyticsTracker tracker = runtime.tracker;
               ConfigFlag flag = ConfigFlags.SCREEN_VIEW_FLAG;
               BundleContext context;
               // With the screen-view flag on, the tracker's bundle context is used and then reset
               // once the bundle is built; with the flag off, the shared default context is used
               // and left untouched.
               if (config.isEnabled(null, flag)) {
                  AppRuntime.ensureActive(tracker);
                  context = tracker.bundleContext();
               } else {
                  context = BundleContext.DEFAULT;
               }

               BundleBuilder builder = runtime.bundleBuilder;
               AppRuntime.ensureInitialized(builder);
               Bundle bundle = builder.buildEventBundle(null, "screen_view", params, null, false, context);
               if (runtime.config.isEnabled(null, flag)) {
                  AppRuntime.ensureActive(tracker);
                  tracker.bundleContext().reset();
               }

               reporter.reportScreenChange(previous, current, time, true, bundle);
               return;
            }
         default:
            {
               AnalyticsTracker tracker = (AnalyticsTracker) this.target;
               String origin = (String) this.first;
               String name = (String) this.second;
               Object value = this.innerCallback;
               tracker.recordEvent(this.time, value, origin, name);
               return;
            }
      }
   }

   /**
    * Only this constructor rejects a null target, because run reads reporter.runtime.
    */
   public DelayedTask(ScreenReporter reporter, Bundle params, ScreenCallback previous, ScreenCallback current, long time) {
      this.mode = 1;
      this.first = params;
      this.second = previous;
      this.innerCallback = current;
      this.time = time;
      Objects.requireNonNull(reporter);
      this.target = reporter;
   }

   public DelayedTask(AnalyticsTracker tracker, String origin, String name, Object value, long time) {
      this.mode = 2;
      this.first = origin;
      this.second = name;
      this.innerCallback = value;
      this.time = time;
      this.target = tracker;
   }
}
