package unnamed;

/**
 * ASN.1 type of a ProtoField; ANY takes whatever element is found.
 */
public enum FieldType {
    ANY,
    CHOICE,
    SEQUENCE,
    SEQUENCE_OF,
    SET_OF,
    INTEGER,
    BOOLEAN,
    OBJECT_IDENTIFIER,
    OCTET_STRING,
    BIT_STRING,
    UTC_TIME,
    GENERALIZED_TIME
}
