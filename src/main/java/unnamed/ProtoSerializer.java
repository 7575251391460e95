package unnamed;

/**
 * What a proto file store reads and writes: messages of the type of defaultInstance, which is also
 * the value of a missing file, parsed with extensionRegistry.
 */
public final class ProtoSerializer {
    public final ProtoMessage defaultInstance;
    public final ExtensionTable extensionRegistry;

    public ProtoSerializer(ProtoMessage defaultInstance, ExtensionTable extensionRegistry) {
        this.defaultInstance = defaultInstance;
        this.extensionRegistry = extensionRegistry;
    }
}
