/*
 * Holds one static, insertion-ordered set of pending items shared across the process.
 */
package unnamed;

import java.util.LinkedHashSet;

public abstract class RequestRegistry {
    public static final LinkedHashSet pending = new LinkedHashSet();
}
