package unnamed;

/**
 * ASN.1 tag class of a ProtoField; AUTOMATIC derives it from the field's type.
 */
public enum LinkKind {
    AUTOMATIC,
    UNIVERSAL,
    APPLICATION,
    CONTEXT_SPECIFIC,
    PRIVATE
}
