/*
 * Declares a Map that also exposes a single fetch() accessor.
 */
package unnamed;

import java.util.Map;

public interface TaskResult extends Map {
    Object fetch();
}
