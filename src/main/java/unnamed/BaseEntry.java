package unnamed;

/** An entry of a list that DispatchFunction kind 0 narrows to its DetailEntry members. */
public interface BaseEntry {
}
