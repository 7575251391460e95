package unnamed;

/** The BaseEntry kind that DispatchFunction kind 0 keeps when it narrows a list of entries. */
public interface DetailEntry extends BaseEntry {
}
