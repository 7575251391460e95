package unnamed;

/**
 * Ends a LocationLookup on time. Kind 0 is the overall 20 s limit: the best fresh fix so far, or
 * the no-fix error. Kind 1 runs 3 s after a fix that was not yet accurate to 100 m and ends with
 * the best fix found by then.
 */
public final class LocationTimeoutTask implements Runnable {
    public final LocationLookup lookup;
    public final int kind;

    public LocationTimeoutTask(LocationLookup lookup, int kind) {
        this.lookup = lookup;
        this.kind = kind;
    }

    @Override
    public final void run() {
        LocationLookup lookup = this.lookup;
        if (lookup.bestLocation != null) {
            lookup.finish(lookup.bestLocation, null);
        } else {
            lookup.finish(null, new IllegalStateException("No fresh location fix was available. Check Location settings and try again; no old location was used."));
        }
    }
}
