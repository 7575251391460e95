/*
 * Serves certificate bytes over a Binder interface and compares certificates by their content. The
 * constructor takes a 25-byte array and keeps only its hash, while subclasses supply the bytes
 * through getCertificateBytes. onTransact answers code 1 with the bytes wrapped in a BinderWrapper
 * and code 2 with the stored hash. equals checks the hashes first and then compares the full byte
 * contents.
 */
package unnamed;

import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public abstract class GoogleCertificate extends StubBase implements IInterface {
    /**
     * Computed once from the constructor's array; equals compares it before it fetches any bytes,
     * and hashCode returns it as is.
     */
    public final int certificateHash;

    public GoogleCertificate(byte[] bArr) {
        super(2, "com.google.android.gms.common.internal.ICertData");
        Entries.require(bArr.length == 25);
        this.certificateHash = Arrays.hashCode(bArr);
    }

    /**
     * Maps each char to one byte through ISO-8859-1, a charset every Java platform must support,
     * so the catch is not expected to run and would turn into an AssertionError.
     */
    public static byte[] toLatin1Bytes(String str) {
        try {
            return str.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof GoogleCertificate) {
            try {
                // Keeps the RemoteException handler valid for the compiler.
                if (false) {
                    throw (RemoteException) null;
                }
                GoogleCertificate googleCertificate = (GoogleCertificate) obj;
                // Different hashes rule out equal contents, so the byte fetch is skipped in that
                // case.
                if (googleCertificate.certificateHash == this.certificateHash) {
                    byte[] otherBytes = googleCertificate.getCertificateBytes();
                    // The other certificate's bytes pass through a BinderWrapper and are unwrapped
                    // before Arrays.equals compares them with this certificate's bytes.
                    byte[] unwrapped = (byte[]) BinderWrapper.unwrap(new BinderWrapper(otherBytes));
                    return Arrays.equals(getCertificateBytes(), unwrapped);
                }
                return false;
            } catch (RemoteException e) {
                Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
            }
        }
        return false;
    }

    @Override // unnamed.StubBase
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2) {
        // Any code other than 1 or 2 returns false, which reports the transaction as not handled.
        if (i != 1) {
            if (i != 2) {
                return false;
            }
            parcel2.writeNoException();
            parcel2.writeInt(this.certificateHash);
            return true;
        }
        byte[] certificateBytes = getCertificateBytes();
        BinderWrapper binderWrapper = new BinderWrapper(certificateBytes);
        parcel2.writeNoException();
        ParcelHelper.writeValue(parcel2, binderWrapper);
        return true;
    }

    @Override
    public final int hashCode() {
        return this.certificateHash;
    }

    public abstract byte[] getCertificateBytes();
}
