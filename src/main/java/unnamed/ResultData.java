package unnamed;

/**
 * A result handed to ResultHandler.handle.
 */
public interface ResultData {
}
