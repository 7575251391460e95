package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * A Play services API feature: a name and a version. A call that requires a feature fails with
 * MissingFeatureException when the service does not offer it.
 */
public class Feature extends SafeParcelableBase {
    public static final Parcelable.Creator<Feature> CREATOR = new ResultParcelCreator(18);
    public final String name;
    public final long version;

    public Feature(String name, long version) {
        this.name = name;
        this.version = version;
    }

    /** Equal when name and version are equal, whatever the subclass. */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Feature)) {
            return false;
        }
        Feature other = (Feature) obj;
        return ObjectUtils.equal(this.name, other.name) && this.version == other.version;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.name, this.version});
    }

    @Override
    public final String toString() {
        return "Feature{name=" + this.name + ", version=" + this.version + "}";
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Field 1 the name, field 2 the version (8 bytes).
        int start = ArrayUtils.beginObjectHeader(parcel, 20293);
        ArrayUtils.writeString(parcel, 1, this.name);
        ArrayUtils.writeHeader(parcel, 2, 8);
        parcel.writeLong(this.version);
        ArrayUtils.finishObjectHeader(parcel, start);
    }
}
