/*
 * Parcelable holder for a list of UvmEntry values that can also be written as JSON. Equality and
 * hashing ignore order and repeats, treating the list as a set, and a null list is not equal to an
 * empty one.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class UvmEntryList extends SafeParcelableBase {
    public static final Parcelable.Creator<UvmEntryList> CREATOR = new SafeParcelCreator(3);
    public final List uvmEntries;

    public UvmEntryList(ArrayList arrayList) {
        this.uvmEntries = arrayList;
    }

    public final JSONArray toJsonArray() {
        try {
            JSONArray jSONArray = new JSONArray();
            List list = this.uvmEntries;
            // A null list encodes as an empty JSON array, not as null.
            if (list == null) {
                return jSONArray;
            }
            for (int i = 0; i < list.size(); i++) {
                UvmEntry uvmEntry = (UvmEntry) list.get(i);
                JSONArray jSONArray2 = new JSONArray();
                // Each entry becomes a three-element array of method, key protection and matcher
                // protection, so two entries give [[a,b,c],[d,e,f]].
                jSONArray2.put(uvmEntry.userVerificationMethod);
                jSONArray2.put(uvmEntry.keyProtectionType);
                jSONArray2.put(uvmEntry.matcherProtectionType);
                jSONArray.put(i, jSONArray2);
            }
            return jSONArray;
        } catch (JSONException e) {
            CheckFailures.error("Error encoding UvmEntries to JSON object", e);
            return null;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof UvmEntryList)) {
            return false;
        }
        List list = this.uvmEntries;
        List list2 = ((UvmEntryList) obj).uvmEntries;
        if (list == null && list2 == null) {
            return true;
        }
        // Order and repeats are ignored: [A,B] equals [B,A], and [A,A,B] equals [A,B], since
        // containsAll checks membership only.
        return list != null && list2 != null && list.containsAll(list2) && list2.containsAll(list);
    }

    @Override
    public final int hashCode() {
        List list = this.uvmEntries;
        // Hashing a HashSet of the entries matches equals, so lists that differ only in order or
        // repeats hash alike.
        return Arrays.hashCode(new Object[]{list == null ? null : new HashSet(list)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int headerPosition = ArrayUtils.beginObjectHeader(parcel, 20293);
        // The list is written as field 1 between the object header's begin and finish calls.
        ArrayUtils.writeList(parcel, 1, this.uvmEntries);
        ArrayUtils.finishObjectHeader(parcel, headerPosition);
    }
}
