package unnamed;

/**
 * Field-by-field parcelable base; see SafeParcelableBase.
 */
public abstract class AbstractParcelable extends SafeParcelableBase {
}
