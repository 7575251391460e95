/*
 * Decrypts a backup made of length-prefixed AES-GCM frames and serves the plaintext through the
 * InputStream read methods. When the current frame is used up, each read calls readFrame, which
 * reads an int length and the frame bytes, builds the nonce from noncePrefix and fRameCounter, and
 * decrypts into buf. An empty decrypted frame is the authenticated end marker: it sets finished,
 * and a byte after it is rejected. Input that ends before that marker is reported as truncated.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptedBackupInputStream extends InputStream {
	
	public final DataInputStream input;
	public final SecretKeySpec key;
	public final byte[] noncePrefix;
	public final long maxPayloadSize;
	public int fRameCounter;
	public long totalBytes;
	public byte[] buf;
	public int bufPos;
	public boolean finished;
	
	public EncryptedBackupInputStream(DataInputStream stream, SecretKeySpec key, byte[] noncePrefix) {
		this.key = key;
		this.noncePrefix = noncePrefix;
		this.maxPayloadSize = 2214592512L;
		this.input = new DataInputStream(stream);
		this.buf = new byte[0];
	}
	
	public final boolean readFrame() throws IOException {
		try {
			int frameLength;
			if (this.finished) {
				return false;
			}
			try {
				frameLength = this.input.readInt();
			} catch (EOFException eof) {
				throw new IOException("The backup is truncated (missing authenticated end marker).");
			}
			// Frames of 16 to 65552 bytes pass this check. Because 16 bytes is the size of the
			// 128-bit tag, the smallest frame decrypts to an empty plaintext, which is the end
			// marker.
			if (16 > frameLength || frameLength >= 65553) {
				MethodCallHandler.throwIllegalArgumentMessage("The backup has an invalid encrypted frame.");
				
				return false;
			}
			byte[] frame = new byte[frameLength];
			this.input.readFully(frame);
			// An 8-byte prefix plus the 4-byte counter fills the 12-byte nonce. The counter goes
			// up by one per frame, so a reordered, dropped or repeated frame fails the tag check
			// in doFinal.
			byte[] nonce = ByteBuffer.allocate(12).put(this.noncePrefix).putInt(this.fRameCounter).array();
			this.fRameCounter++;
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			GCMParameterSpec spec = new GCMParameterSpec(128, nonce);
			cipher.init(2, this.key, spec);
			byte[] plain = cipher.doFinal(frame);
			this.buf = plain;
			this.bufPos = 0;
			long length = this.totalBytes + ((long) plain.length);
			this.totalBytes = length;
			// The running total covers all frames read so far, so the payload is rejected once the
			// sum passes maxPayloadSize, even when every frame is small.
			if (length > this.maxPayloadSize) {
				MethodCallHandler.throwIllegalArgumentMessage("The encrypted backup payload exceeds the supported size.");
				
				return false;
			}
			if (plain.length != 0) {
				return true;
			}
			// An empty frame marks the authenticated end of the stream.
			this.finished = true;
			if (this.input.read() == -1) {
				return false;
			}
			MethodCallHandler.throwIllegalArgumentMessage("The backup contains data after its end marker.");
			
			return false;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	@Override
	public final void close() throws IOException {
		this.input.close();
	}
	
	@Override
	public final int read(byte[] buffer, int offset, int length) throws IOException {
		// The bounds test is written as offset > buffer.length - length so that offset + length
		// cannot overflow. For a 10-byte buffer, offset 8 and length 3 give 8 > 7 and are
		// rejected.
		if ((offset < 0) || (length < 0) || (offset > buffer.length - length)) {
			MethodCallHandler.throwIllegalArgumentMessage("Failed requirement.");
			
			return 0;
		}
		if (length == 0) {
			return 0;
		}
		if (this.bufPos >= this.buf.length && !readFrame()) {
			return -1;
		}
		// A call returns at most the rest of the current frame and never spans two frames, so
		// callers must loop to read more.
		int count = Math.min(length, this.buf.length - this.bufPos);
		byte[] source = this.buf;
		int start = this.bufPos;
		System.arraycopy(source, start, buffer, offset, count);
		this.bufPos += count;
		return count;
	}
	
	@Override
	public final int read() throws IOException {
		if (this.bufPos >= this.buf.length && !readFrame()) {
			return -1;
		}
		byte[] source = this.buf;
		int position = this.bufPos;
		this.bufPos = position + 1;
		return source[position] & 255;
	}
	
	// Rethrows checked cipher exceptions unchanged without declaring them.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
