package unnamed;

/** NoWhenBranchMatchedException under its obfuscated name; see UnknownActionException. */
public final class xa extends UnknownActionException {
}
