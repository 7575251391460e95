package unnamed;

/**
 * ProtoList of a repeated int field.
 */
public interface IntProtoList extends ProtoList {
    int getInt(int index);
}
