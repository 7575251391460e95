package unnamed;

import java.io.Serializable;

/**
 * Options of a proto file store; it has none beyond its constructor arguments.
 */
public final class StoreConfig implements Serializable {
}
