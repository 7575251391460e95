package unnamed;

/**
 * Function taking no argument, e.g. work to run in the background; the same thing as CancelCheck.
 * Tasks are Actions, so they can be used under both names.
 */
public interface Action extends CancelCheck {
}
