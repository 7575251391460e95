/*
 * A Parcelable result that holds extras, an item array, a version and a header. They are written
 * as one headered block with field ids 1 to 4, and instances are created through
 * ResultParcelCreator.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ResultParcel extends BaseParcel {
   public ParcelItem[] parcelables;
   public static final Parcelable.Creator<ResultParcel> CREATOR = new ResultParcelCreator(15);
   public HeaderInfo header;
   public int version;
   public Bundle extras;

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      int start = ArrayUtils.beginHeader(parcel, 20293);
      ArrayUtils.writeBundle(parcel, 1, this.extras);
      ArrayUtils.writeTypedArray(parcel, 2, this.parcelables, flags);
      int version = this.version;
      ArrayUtils.writeHeader(parcel, 3, 4);
      parcel.writeInt(version);
      ArrayUtils.writeParcelable(parcel, 4, this.header, flags);
      // The start position from beginHeader closes the block, so every field write must come
      // between the two calls.
      ArrayUtils.finishHeader(parcel, start);
   }
}
