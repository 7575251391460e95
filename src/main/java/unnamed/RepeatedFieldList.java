package unnamed;

/**
 * A repeated string field's list as the preference serializer reads it; see ProtoList.
 */
public interface RepeatedFieldList extends ProtoList {
}
