package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of each message class's default instance, filled as message classes initialise.
 */
public final class ProtoRuntime {
    public static final ProtoRuntime INSTANCE = new ProtoRuntime();
    public final ConcurrentHashMap defaults = new ConcurrentHashMap();

    public final void register(Class type, ProtoMessage defaultInstance) {
        this.defaults.put(type, defaultInstance);
    }

    /**
     * Initialises type first, so its static block has registered it.
     */
    public final ProtoMessage defaultFor(Class type) {
        ProtoMessage found = (ProtoMessage) this.defaults.get(type);
        if (found == null) {
            try {
                Class.forName(type.getName(), true, type.getClassLoader());
            } catch (ClassNotFoundException exception) {
                throw new IllegalStateException(exception);
            }
            found = (ProtoMessage) this.defaults.get(type);
        }
        if (found == null) {
            throw new IllegalStateException("No default instance registered for " + type.getName());
        }
        return found;
    }
}
