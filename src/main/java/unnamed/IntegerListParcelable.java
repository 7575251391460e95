/*
 * Writes a list of ints to a Parcel as field 1 inside an outer header opened with 20293: the list
 * size first, then each value in order. A null list leaves the outer header with no field.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class IntegerListParcelable extends ParcelableBase {
	public static final Parcelable.Creator<IntegerListParcelable> CREATOR = new ParcelCreator(0);
	
	public final List values;
	
	public IntegerListParcelable(ArrayList values) {
		this.values = values;
	}
	
	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		int startHeader = ArrayUtils.beginHeader(dest, 20293);
		List<Integer> list = this.values;
		if (list != null) {
			int startHeader2 = ArrayUtils.beginHeader(dest, 1);
			dest.writeInt(list.size());
			for (Integer num : list) {
				dest.writeInt(num.intValue());
			}
			ArrayUtils.endHeader(dest, startHeader2);
		}
		ArrayUtils.endHeader(dest, startHeader);
	}
}
