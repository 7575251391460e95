package unnamed;

/** NoWhenBranchMatchedException for an unknown walk direction; see UnknownActionException. */
public final class UnknownTraversalException extends UnknownActionException {
}
