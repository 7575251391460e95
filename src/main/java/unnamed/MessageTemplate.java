package unnamed;

/** Name of {@link MessageSpec} (a message pattern) used by TaskQueue and CallbackRegistry. */
public final class MessageTemplate extends MessageSpec {
    public MessageTemplate(String pattern) {
        super(pattern);
    }
}
