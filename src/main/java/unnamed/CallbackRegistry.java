/*
 * Holds a registry name, a listener list and two lists of formatted messages, one pending and one
 * queued. The static helpers wrap a template and its arguments in a FormattedMessage and append it
 * to the chosen list; nothing shown here reads or clears these lists.
 */
package unnamed;

import java.util.ArrayList;

public final class CallbackRegistry {
    public final ArrayList<Object> listeners = new ArrayList<>();
    public final ArrayList<FormattedMessage> pendingCallbacks = new ArrayList<>();
    public final ArrayList<FormattedMessage> queuedCallbacks = new ArrayList<>();
    public final String name;

    /**
     * Only the first name is stored; secondName and thirdName are accepted and discarded.
     */
    public CallbackRegistry(String name, String secondName, String thirdName) {
        this.name = name;
    }

    public static void addQueued(CallbackRegistry registry, MessageTemplate messageTemplate, Object[] args) {
        registry.queuedCallbacks.add(new FormattedMessage(messageTemplate, args));
    }

    public static void addPending(CallbackRegistry registry, MessageTemplate messageTemplate, Object[] args) {
        registry.pendingCallbacks.add(new FormattedMessage(messageTemplate, args));
    }
}
