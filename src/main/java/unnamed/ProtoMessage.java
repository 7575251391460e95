package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of protocol buffer messages. dynamicMethod(n) answers n = 1 memoized is-initialized, 3
 * message info, 4 a new mutable instance, 5 a new builder, 6 the default instance, 7 a parser.
 * Subclasses read their own fields in mergeField and write them before calling super.writeTo;
 * every field they don't know is kept in zzc, the unknown fields, and written back unchanged, so a
 * written message reads back equal.
 */
public abstract class ProtoMessage extends ProtoMessageRoot implements EncodableMessage, Cloneable {
    /**
     * False once built, parsed or registered as default; then changes go to a copy.
     */
    public boolean mutable = true;

    public abstract Object dynamicMethod(int method);

    /**
     * The default instance is never changed.
     */
    public static void registerDefault(Class type, ProtoMessage defaultInstance) {
        defaultInstance.makeImmutable();
        ProtoRuntime.INSTANCE.register(type, defaultInstance);
    }

    /**
     * Reads a message of the type of defaultInstance until the input ends. I/O failures are reported
     * as parse failures.
     */
    public static ProtoMessage parsePartial(ProtoMessage defaultInstance, CodedInput input, ExtensionTable registry) throws InvalidMessageException {
        ProtoMessage message = (ProtoMessage) defaultInstance.dynamicMethod(4);
        try {
            message.mergeFrom(input, registry);
        } catch (InvalidMessageException exception) {
            throw exception;
        } catch (IOException exception) {
            InvalidMessageException failure = new InvalidMessageException(String.valueOf(exception.getMessage()));
            failure.initCause(exception);
            throw failure;
        }
        message.makeImmutable();
        return message;
    }

    public static void checkInitialized(ProtoMessage message) throws InvalidMessageException {
        if (!isInitialized(message, true)) {
            throw new InvalidMessageException(new UninitializedMessage().getMessage());
        }
    }

    /**
     * A message answers dynamicMethod(1) with 1 or 0 when it has required fields to check. One that
     * answers null declares no required fields and is always initialized.
     */
    public static boolean isInitialized(ProtoMessage message, boolean memoize) {
        Object memoized = message.dynamicMethod(1);
        return !(memoized instanceof Byte) || (Byte) memoized == 1;
    }

    public static Object parserFor(Class type) {
        return new ProtoParser(ProtoRuntime.INSTANCE.defaultFor(type));
    }

    public final Object createBuilder() {
        return dynamicMethod(5);
    }

    /**
     * Reads fields until the input ends: the subclass takes the ones it knows, the rest go to zzc.
     */
    public final void mergeFrom(CodedInput input, ExtensionTable registry) throws IOException {
        ProtoFieldReader reader = new ProtoFieldReader(input);
        while (reader.U() != Integer.MAX_VALUE) {
            if (!mergeField(reader, registry) && !CloudAccountManager.parseUnknownField(0, reader, CloudAccountManager.getUnknownFields(this))) {
                break;
            }
        }
    }

    /**
     * Reads the field whose tag is in reader.a and returns true, or returns false for a field this
     * type doesn't know. This base knows none.
     */
    public boolean mergeField(ProtoFieldReader reader, ExtensionTable registry) throws IOException {
        return false;
    }

    /**
     * Writes the unknown fields; subclasses write their own fields first.
     */
    public void writeTo(CodedOutput out) throws IOException {
        this.zzc.writeTo(out);
    }

    public int getSerializedSize() {
        return this.zzc.getSerializedSize();
    }

    /**
     * Writes the message through a buffer of its size, at most 4096 bytes; the stream is not
     * closed.
     */
    public final void writeTo(OutputStream stream) throws IOException {
        BufferedCodedOutput out = new BufferedCodedOutput(stream, Math.min(getSerializedSize(), 4096));
        writeTo(out);
        if (out.d > 0) {
            out.k();
        }
    }

    @Override
    public final int a(Object schema) {
        return getSerializedSize();
    }

    @Override
    public final void b(CodedOutput out) throws IOException {
        writeTo(out);
    }

    /**
     * Subclasses also close their lists and maps.
     */
    public void makeImmutable() {
        this.mutable = false;
        this.zzc.makeImmutable();
    }

    /**
     * A mutable copy. Lists and maps stay shared; they are closed, so the copy replaces one before
     * changing it.
     */
    public final ProtoMessage mutableCopy() {
        try {
            ProtoMessage copy = (ProtoMessage) super.clone();
            copy.mutable = true;
            copy.zzc = this.zzc == UnknownFieldSet.f ? UnknownFieldSet.f : this.zzc.mutableCopy();
            return copy;
        } catch (CloneNotSupportedException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Same class and same unknown fields; subclasses also compare their fields.
     */
    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && this.zzc.equals(((ProtoMessage) other).zzc);
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode() * 31 + this.zzc.hashCode();
    }
}
