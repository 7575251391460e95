/*
 * Encodes method calls, results and errors into direct ByteBuffers and decodes them back, handing
 * each individual value to StandardCodec. A result envelope starts with one status byte: 0 is
 * followed by the value, and 1 is followed by the error fields. Decoding reads in native byte
 * order. Trailing bytes or wrong field types count as corruption and throw through
 * MethodCallHandler.
 */
package unnamed;

import android.util.Log;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class MessageCodec implements BinaryCodec {
    public static final MessageCodec INSTANCE = new MessageCodec();

    @Override
    public final ByteBuffer encodeValue(Object obj) {
        try {
            // Status byte 0 marks a success envelope; decodeEnvelope returns the single value that
            // follows it.
            ByteWriter byteWriter = new ByteWriter();
            byteWriter.write(0);
            StandardCodec.writeValue(byteWriter, obj);
            // Copies only the first size() bytes of the writer's buffer into a direct buffer of
            // exactly that length.
            ByteBuffer allocateDirect = ByteBuffer.allocateDirect(byteWriter.size());
            allocateDirect.put(byteWriter.buffer(), 0, byteWriter.size());
            return allocateDirect;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final ByteBuffer encodeMethodCall(MethodCall methodCall) {
        // A method call has no status byte: just the method name and then the arguments, which is
        // the layout decodeMethodCall reads back.
        ByteWriter byteWriter = new ByteWriter();
        StandardCodec.writeValue(byteWriter, (String) methodCall.method);
        StandardCodec.writeValue(byteWriter, methodCall.arguments);
        ByteBuffer allocateDirect = ByteBuffer.allocateDirect(byteWriter.size());
        allocateDirect.put(byteWriter.buffer(), 0, byteWriter.size());
        return allocateDirect;
    }

    @Override
    public final ByteBuffer encodeError(String str, String str2) {
        try {
            ByteWriter byteWriter = new ByteWriter();
            // Writes status 1, then four values: the fixed string "error", str, a null, and str2.
            byteWriter.write(1);
            StandardCodec.writeValue(byteWriter, "error");
            StandardCodec.writeValue(byteWriter, str);
            StandardCodec.writeValue(byteWriter, null);
            StandardCodec.writeValue(byteWriter, str2);
            ByteBuffer allocateDirect = ByteBuffer.allocateDirect(byteWriter.size());
            allocateDirect.put(byteWriter.buffer(), 0, byteWriter.size());
            return allocateDirect;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final ByteBuffer encodeErrorWithDetails(String str, String str2, Object obj) {
        try {
            ByteWriter byteWriter = new ByteWriter();
            byteWriter.write(1);
            StandardCodec.writeValue(byteWriter, str);
            StandardCodec.writeValue(byteWriter, str2);
            // A Throwable detail is sent as its stack-trace text from Log.getStackTraceString, not
            // as the object itself.
            if (obj instanceof Throwable) {
                StandardCodec.writeValue(byteWriter, Log.getStackTraceString((Throwable) obj));
            } else {
                StandardCodec.writeValue(byteWriter, obj);
            }
            ByteBuffer allocateDirect = ByteBuffer.allocateDirect(byteWriter.size());
            allocateDirect.put(byteWriter.buffer(), 0, byteWriter.size());
            return allocateDirect;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final MethodCall decodeMethodCall(ByteBuffer byteBuffer) {
        byteBuffer.order(ByteOrder.nativeOrder());
        Serializable readValue = StandardCodec.readValue(byteBuffer);
        Serializable readValue2 = StandardCodec.readValue(byteBuffer);
        // Accepts the call only when the first value is a String and nothing is left after the
        // arguments. For example, a buffer with one extra trailing byte is rejected as corrupted.
        if ((readValue instanceof String) && !byteBuffer.hasRemaining()) {
            return new MethodCall((String) readValue, 22, readValue2);
        }
        MethodCallHandler.throwIllegalArgumentMessage("Method call corrupted");
        return null;
    }

    @Override
    public final Object decodeEnvelope(ByteBuffer byteBuffer) {
        byteBuffer.order(ByteOrder.nativeOrder());
        byte b = byteBuffer.get();
        // Any status other than 0 or 1 is rejected. A status 0 whose value leaves bytes unread is
        // not returned; it falls through to the error parsing below.
        if (b != 0) {
            if (b != 1) {
                MethodCallHandler.throwIllegalArgumentMessage("Envelope corrupted");
                return null;
            }
        } else {
            Serializable readValue = StandardCodec.readValue(byteBuffer);
            if (!byteBuffer.hasRemaining()) {
                return readValue;
            }
        }
        Serializable readValue2 = StandardCodec.readValue(byteBuffer);
        Serializable readValue3 = StandardCodec.readValue(byteBuffer);
        Serializable readValue4 = StandardCodec.readValue(byteBuffer);
        // An error envelope needs a String code, a null or String message, and any details, with
        // no bytes left over. It is raised as ErrorEnvelopeException rather than returned.
        if ((readValue2 instanceof String) && (readValue3 == null || (readValue3 instanceof String)) && !byteBuffer.hasRemaining()) {
            throw new ErrorEnvelopeException((String) readValue2, (String) readValue3, readValue4);
        }
        MethodCallHandler.throwIllegalArgumentMessage("Envelope corrupted");
        return null;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
