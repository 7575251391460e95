package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** The saved-state handles of one back stack entry, by key. */
public final class HandlesModel {
    public final Map handles = new LinkedHashMap();
}
