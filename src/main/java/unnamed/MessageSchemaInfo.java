package unnamed;

/**
 * Message info that a message gives for dynamicMethod(3): its default instance, the encoded field
 * layout and the objects the layout names.
 */
public final class MessageSchemaInfo {
    public final ProtoMessage defaultInstance;
    public final String info;
    public final Object[] objects;

    public MessageSchemaInfo(ProtoMessage defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
    }
}
