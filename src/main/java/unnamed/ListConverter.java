package unnamed;

/**
 * Converts one value to another: a stored enum number to its value, or a storage input to its
 * result.
 */
public interface ListConverter {
    Object convert(Object from);
}
