package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Local binder object of an AIDL-style interface named descriptor. A call checks the interface
 * token and then goes to onTransact(code, data, reply); system transactions (interface queries,
 * dumps) are answered by Binder. kind is the variant number the subclass passes.
 */
public abstract class StubBase extends Binder implements IInterface {
    public final int kind;
    public final String descriptor;

    public StubBase(int kind, String descriptor) {
        this.kind = kind;
        this.descriptor = descriptor;
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    protected final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(this.descriptor);
        return onTransact(code, data, reply);
    }

    /** Handles call code with its arguments in data; returns false for a code it does not know. */
    public abstract boolean onTransact(int code, Parcel data, Parcel reply) throws RemoteException;
}
