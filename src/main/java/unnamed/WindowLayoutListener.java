package unnamed;

/** A listener registered with WindowLayoutTracker.addListener; see LayoutListener. */
public interface WindowLayoutListener extends LayoutListener {
}
