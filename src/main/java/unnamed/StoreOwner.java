package unnamed;

import java.util.HashMap;

/** Owns models by key, kept for as long as the owner (a back stack entry) lives. */
public class StoreOwner {
    public final HashMap<String, Object> models = new HashMap<>();
}
