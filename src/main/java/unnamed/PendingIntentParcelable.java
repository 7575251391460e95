/*
 * Wraps a PendingIntent for transport through an Android Parcel. Equality uses ObjectUtils.equal
 * on the intent, and the hash uses Arrays.hashCode, both on that single field. writeToParcel
 * writes the intent as field 1 inside a header-delimited block.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class PendingIntentParcelable extends BaseParcelable {
    public static final Parcelable.Creator<PendingIntentParcelable> CREATOR = new TypedParcelCreator(27);
    public final PendingIntent pendingIntent;

    public PendingIntentParcelable(PendingIntent pendingIntent) {
        super();
        // The intent is checked before it is stored; if this call throws, no instance is created.
        Entries.tooLateToCancelState(pendingIntent);
        this.pendingIntent = pendingIntent;
    }

	@Override
    public final boolean equals(Object other) {
        if (!(other instanceof PendingIntentParcelable)) {
            return false;
        }
        PendingIntentParcelable that = (PendingIntentParcelable) other;
        return ObjectUtils.equal(this.pendingIntent, that.pendingIntent);
    }

	@Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{pendingIntent});
    }

	@Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerStart = ArrayUtils.beginHeader(parcel, 20293);
        // The caller's flags are forwarded so the nested intent is written with the same parcel
        // flags.
        ArrayUtils.writeParcelable(parcel, 1, pendingIntent, flags);
        ArrayUtils.finishHeader(parcel, headerStart);
    }
}
