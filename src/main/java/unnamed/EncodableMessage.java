package unnamed;

import java.io.IOException;

/**
 * A message as the preference serializer sees it: a(schema) is its encoded size, b(out) writes it.
 */
public interface EncodableMessage {
    int a(Object schema);

    void b(CodedOutput out) throws IOException;
}
