package unnamed;

/**
 * A listener that registrations are keyed by; NamedRef compares owners by identity.
 */
public interface Owner {
}
