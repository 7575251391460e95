package unnamed;

/**
 * A repeated string field's list as the preference serializer reads it; see ProtoList.
 */
public interface i00 extends ProtoList {
}
