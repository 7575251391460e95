package unnamed;

/** NoWhenBranchMatchedException under its obfuscated name; see UnknownActionException. */
public final class NoWhenBranchException extends UnknownActionException {
}
