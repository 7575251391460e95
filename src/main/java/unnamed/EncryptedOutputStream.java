package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Writes the backup zip as the frames EncryptedBackupInputStream reads: each frame is an int
 * length and the AES-GCM ciphertext (with its 16-byte tag) of up to 65536 plaintext bytes, under
 * the nonce noncePrefix (8 bytes) plus a 4-byte big-endian frame counter. close writes the rest,
 * then the empty end frame, and closes out.
 */
public final class EncryptedOutputStream extends OutputStream {
    public final DataOutputStream out;
    public final SecretKeySpec key;
    public final byte[] noncePrefix;
    public final byte[] buffer = new byte[65536];
    public int count;
    public int frameCounter;
    public boolean closed;

    public EncryptedOutputStream(OutputStream out, SecretKeySpec key, byte[] noncePrefix) {
        this.out = new DataOutputStream(out);
        this.key = key;
        this.noncePrefix = noncePrefix;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        if (closed) {
            throw new IOException("The backup stream is closed.");
        }
        while (length > 0) {
            int n = Math.min(length, buffer.length - count);
            System.arraycopy(bytes, offset, buffer, count, n);
            count += n;
            offset += n;
            length -= n;
            if (count == buffer.length) {
                writeFrame();
            }
        }
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        try {
            if (count > 0) {
                writeFrame();
            }
            writeFrame();
        } finally {
            closed = true;
            out.close();
        }
    }

    private void writeFrame() throws IOException {
        try {
            byte[] nonce = ByteBuffer.allocate(12).put(noncePrefix).putInt(frameCounter).array();
            frameCounter++;
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, nonce));
            byte[] frame = cipher.doFinal(buffer, 0, count);
            count = 0;
            out.writeInt(frame.length);
            out.write(frame);
        } catch (GeneralSecurityException e) {
            throw new IOException("The backup could not be encrypted.", e);
        }
    }
}
