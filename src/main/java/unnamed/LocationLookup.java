/*
 * Runs one location request across several providers and reports a single result through
 * LocationCallback. Each provider's answer arrives in onLocationUpdate, which counts it against
 * pendingCount, keeps the most accurate fresh fix, and finishes early once a fix is accurate
 * enough. finish is the one exit: it cancels timeouts, signals and listeners, then calls back. The
 * stopped flag guards every path, so late answers, repeated finishes and cancel after completion
 * do nothing.
 */
package unnamed;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

public final class LocationLookup {
    public final Activity activity;
    public final LocationCallback callback;
    public final LocationManager locationManager;
    /**
     * The handler is bound to the main looper, so the timeout tasks run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList cancellationSignals = new ArrayList();
    public final ArrayList listeners = new ArrayList();
    public final LinkedHashSet providers = new LinkedHashSet();
    /**
     * Without fine permission, any fresh fix is accepted at once, because better accuracy is not
     * expected.
     */
    public final boolean hasFinePermission;
    /**
     * Counts providers that have not yet answered; it drops once per distinct provider.
     */
    public int pendingCount;
    /**
     * Ensures the 3000 ms wait for a better fix is posted at most once.
     */
    public boolean timeoutScheduled;
    public Location bestLocation;
    public boolean stopped;
    public final LocationTimeoutTask timeoutRunnable;
    public final LocationTimeoutTask delayedTimeoutRunnable;

    public LocationLookup(Activity activity, LocationCallback locationCallback) {
        this.activity = activity;
        this.callback = locationCallback;
        this.locationManager = (LocationManager) activity.getSystemService(LocationManager.class);
        this.hasFinePermission = activity.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0;
        this.timeoutRunnable = new LocationTimeoutTask(this, 0);
        this.delayedTimeoutRunnable = new LocationTimeoutTask(this, 1);
    }

    /**
     * Ends a running lookup with an error asking the user to retry; once the lookup has stopped,
     * it returns without a second callback.
     */
    public final void failIfStopped() {
        if (this.stopped) {
            return;
        }
        finish(null, new IllegalStateException("Location lookup stopped when the app left the foreground. Tap Current location to try again."));
    }

    /** Stops a running lookup with the "stopped" error; a finished lookup is left as it is. */
    public final void cancel() {
        failIfStopped();
    }

    /** A provider that answered, or could not be asked (location null). */
    public final void onProviderResult(String provider, Location location) {
        onLocationUpdate(provider, location);
    }

    /**
     * The stopped check makes the cleanup and callback run at most once, even when a timeout, a
     * provider answer and cancel all arrive.
     */
    public final void finish(Location location, IllegalStateException illegalStateException) {
        Map mapOf;
        if (this.stopped) {
            return;
        }
        this.stopped = true;
        // Timeouts are removed first, so neither can fire after the result has been delivered.
        this.handler.removeCallbacks(this.timeoutRunnable);
        this.handler.removeCallbacks(this.delayedTimeoutRunnable);
        Iterator it = this.cancellationSignals.iterator();
        while (it.hasNext()) {
            ((CancellationSignal) it.next()).cancel();
        }
        Iterator it2 = this.listeners.iterator();
        while (it2.hasNext()) {
            LocationListener locationListener = (LocationListener) it2.next();
            try {
                this.locationManager.removeUpdates(locationListener);
            } catch (Exception unused) {

            }
        }
        this.cancellationSignals.clear();
        this.listeners.clear();
        if (location != null) {
            // Result map keys are latitude, longitude, accuracy in metres and time in epoch
            // milliseconds from the fix. On error, the map is null.
            mapOf = MapUtils.mapOf(new Pair[]{
                    new Pair("latitude", Double.valueOf(location.getLatitude())),
                    new Pair("longitude", Double.valueOf(location.getLongitude())),
                    new Pair("accuracy", Double.valueOf(location.getAccuracy())),
                    new Pair("time", Long.valueOf(location.getTime()))
            });
        } else {
            mapOf = null;
        }
        this.callback.onResult(mapOf, illegalStateException);
    }

    public final void onLocationUpdate(String provider, Location location) {
        // The providers set drops a second answer from the same provider, so pendingCount is never
        // decremented twice for it.
        if (this.stopped || !this.providers.add(provider)) {
            return;
        }
        this.pendingCount--;
        // A null or stale fix still counts as an answer, but it never becomes a candidate.
        if (location != null && FollowUpReminders.isFreshLocation(location)) {
            if (this.bestLocation != null) {
                float accuracy = location.getAccuracy();
                Location bestLocation = this.bestLocation;
                bestLocation.getClass();
                // A smaller accuracy value means a tighter radius, so a fix at 30 replaces one at
                // 80.
                if (accuracy < bestLocation.getAccuracy()) {
                    this.bestLocation = location;
                }
            } else {
                this.bestLocation = location;
            }
            // A fresh fix of 60 finishes at once with the best fix. A fix of 250 with fine
            // permission waits up to 3000 ms for a better one, unless every provider answers
            // first.
            if (location.getAccuracy() <= 100.0f || !this.hasFinePermission) {
                finish(this.bestLocation, null);
                return;
            } else if (!this.timeoutScheduled) {
                this.timeoutScheduled = true;
                this.handler.postDelayed(this.delayedTimeoutRunnable, 3000L);
            }
        }
        // Once every provider has answered, the lookup returns the best fix seen, or an error
        // stating that no old location was used.
        if (this.pendingCount <= 0) {
            Location location2 = this.bestLocation;
            if (location2 != null) {
                finish(location2, null);
            } else {
                finish(null, new IllegalStateException("No fresh location fix was available. Check Location settings and try again; no old location was used."));
            }
        }
    }
}
