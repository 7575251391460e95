package unnamed;

/** NoWhenBranchMatchedException under another name; see UnknownActionException. */
public final class NoWhenBranchException extends UnknownActionException {
}
