/*
 * An abstract closeable Value whose static block null-checks Value.DEFAULT_VALUE when the class
 * loads.
 */
package unnamed;

import java.io.Closeable;

public abstract class ClosableBase extends Value implements Closeable, AutoCloseable {
    static {
        Value.DEFAULT_VALUE.getClass();
    }
}
