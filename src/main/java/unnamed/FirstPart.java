package unnamed;

/**
 * Type of PairHolder's first part. Callers only hold it: no member is used.
 */
public interface FirstPart {
}
