package unnamed;

import java.util.HashMap;

/**
 * Which keys repeat: repeats maps repeating keys to REPEATED, singles maps the others to SINGLE;
 * fallback is what a key found in neither gives.
 */
public final class KeyedState {
    public static final Boolean REPEATED = Boolean.TRUE;
    public static final Boolean SINGLE = Boolean.FALSE;
    public Object fallback;
    public final HashMap repeats = new HashMap();
    public final HashMap singles = new HashMap();
}
