package unnamed;

/**
 * ASN.1 tagging of a ProtoField: NORMAL keeps the type's own tag, EXPLICIT wraps the element in
 * the given tag, IMPLICIT replaces the type's tag with it.
 */
public enum TaggingMode {
    NORMAL,
    EXPLICIT,
    IMPLICIT
}
