package unnamed;

import android.location.Location;
import android.location.LocationListener;

/**
 * Single-update listener of one provider (before API 30): hands the fix to the lookup, or null
 * when the provider is switched off meanwhile.
 */
public final class LocationUpdateListener implements LocationListener {
    public final LocationLookup lookup;
    public final String provider;

    public LocationUpdateListener(LocationLookup lookup, String provider) {
        this.lookup = lookup;
        this.provider = provider;
    }

    @Override
    public final void onLocationChanged(Location location) {
        this.lookup.onLocationUpdate(this.provider, location);
    }

    @Override
    public final void onProviderDisabled(String provider) {
        this.lookup.onLocationUpdate(this.provider, null);
    }
}
