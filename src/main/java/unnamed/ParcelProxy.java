package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Caller side of a remote AIDL-style interface named descriptor: obtainParcel starts the
 * arguments with the interface token, transact sends them with a call code and checks the reply
 * for an exception. A failed binder call is rethrown as IllegalStateException with the cause.
 */
public class ParcelProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public ParcelProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    public final Parcel obtainParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    /** Sends data with code and waits for the reply; data is recycled afterwards. */
    public final void transact(Parcel data, int code) {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            throw new IllegalStateException("Binder call " + code + " to " + this.descriptor + " failed", e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
