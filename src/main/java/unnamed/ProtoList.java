package unnamed;

import java.util.List;

/**
 * List of a repeated message field. Once made immutable it refuses changes; a message copies it
 * with mutableCopyWithCapacity before changing it.
 */
public interface ProtoList extends List {
    boolean isModifiable();

    void makeImmutable();

    ProtoList mutableCopyWithCapacity(int capacity);
}
