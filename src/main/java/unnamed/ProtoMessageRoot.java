package unnamed;

/**
 * Root of every message: zzc holds its unknown fields (the name the unknown-field helpers read),
 * the shared empty set until the first unknown field arrives. The logic is in ProtoMessage.
 */
public abstract class ProtoMessageRoot {
    public UnknownFieldSet zzc = UnknownFieldSet.f;
}
