package unnamed;

import java.nio.ByteBuffer;

/**
 * BinaryCodec under the method names FollowUpReminders writes: the BinaryCodec methods that a
 * channel calls pass on to them.
 */
public interface MethodCodec extends BinaryCodec, EnvelopeCodec {
    ByteBuffer encodeMethodCall(ArgumentMap call);

    @Override
    default ByteBuffer encodeMethodCall(MethodCall call) {
        return encodeMethodCall((ArgumentMap) call);
    }

    @Override
    default ByteBuffer encodeValue(Object result) {
        return encodeSuccessEnvelope(result);
    }

    @Override
    default ByteBuffer encodeError(String code, String message) {
        return encodeErrorEnvelope(code, message);
    }

    @Override
    default ByteBuffer encodeErrorWithDetails(String code, String message, Object details) {
        return encodeErrorDetails(code, message, details);
    }
}
