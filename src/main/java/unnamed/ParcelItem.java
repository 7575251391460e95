package unnamed;

import android.os.Parcelable;

/**
 * A feature entry of a ResultParcel (the features the connected service offers); parcels as a
 * Feature.
 */
public final class ParcelItem extends Feature {
    public static final Parcelable.Creator<ParcelItem> CREATOR = new ResultParcelCreator(17);

    public ParcelItem(String name, long version) {
        super(name, version);
    }
}
