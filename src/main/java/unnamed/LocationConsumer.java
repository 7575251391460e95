/*
 * Adapts a Location Consumer to LocationLookup, passing the phone number captured at construction
 * along with each location received.
 */
package unnamed;

import android.location.Location;

import java.util.function.Consumer;

public final class LocationConsumer implements Consumer {
    public final LocationLookup val$listener;
    public final String val$phoneNumber;

    public LocationConsumer(LocationLookup locationLookup, String str) {
        this.val$listener = locationLookup;
        this.val$phoneNumber = str;
    }

    @Override
    public final void accept(Object obj) {
        this.val$listener.onLocationUpdate(this.val$phoneNumber, (Location) obj);
    }
}
