package unnamed;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Pending results of one API connection that are still running: listeners maps each pending
 * result to whether it must be released when the connection ends; a result leaves the map when it
 * is set.
 */
public class ListenerRegistry {
    public final Map listeners = Collections.synchronizedMap(new WeakHashMap());
}
