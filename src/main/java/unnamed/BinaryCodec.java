package unnamed;

import java.nio.ByteBuffer;

/**
 * Turns method calls and their answers into bytes and back (the Flutter MethodCodec). An answer
 * is an envelope: a success value (encodeValue), or an error with code, message and details;
 * decodeEnvelope returns the value or throws the error as ErrorEnvelopeException.
 */
public interface BinaryCodec {
    ByteBuffer encodeMethodCall(MethodCall call);

    ArgumentMap decodeMethodCall(ByteBuffer message);

    ByteBuffer encodeValue(Object result);

    ByteBuffer encodeError(String code, String message);

    ByteBuffer encodeErrorWithDetails(String code, String message, Object details);

    Object decodeEnvelope(ByteBuffer envelope);
}
