package unnamed;

import java.nio.ByteBuffer;

/**
 * The answer half of a method codec, under the names FollowUpReminders uses: success and error
 * envelopes, and decodeEnvelope, which returns the value or throws the error.
 */
public interface EnvelopeCodec {
    ByteBuffer encodeSuccessEnvelope(Object result);

    ByteBuffer encodeErrorEnvelope(String code, String message);

    ByteBuffer encodeErrorDetails(String code, String message, Object details);

    Object decodeEnvelope(ByteBuffer envelope);
}
