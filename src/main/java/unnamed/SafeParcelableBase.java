package unnamed;

import android.os.Parcelable;

/**
 * Base of the parcelables written field by field (ArrayUtils.beginObjectHeader, field headers,
 * finishObjectHeader) and read back by their creators through the SafeParcelCreator readers.
 */
public abstract class SafeParcelableBase implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
