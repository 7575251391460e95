package unnamed;

/**
 * Message builder: f is the message being built. Setters call c() first, which copies f once it has
 * been built; a() builds and returns f.
 */
public class MessageBuilder {
    public final ProtoMessage defaultInstance;
    public ProtoMessage f;

    public MessageBuilder(ProtoMessage defaultInstance) {
        this.defaultInstance = defaultInstance;
        this.f = (ProtoMessage) defaultInstance.dynamicMethod(4);
    }

    public final void c() {
        if (!this.f.mutable) {
            this.f = this.f.mutableCopy();
        }
    }

    /**
     * Closes f and returns it; a message that lacks required fields throws UninitializedMessage.
     */
    public final Object a() {
        ProtoMessage message = this.f;
        message.makeImmutable();
        if (!ProtoMessage.isInitialized(message, true)) {
            throw new UninitializedMessage();
        }
        return message;
    }
}
