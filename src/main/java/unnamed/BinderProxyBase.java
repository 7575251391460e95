/*
 * Client-side helper for calling a remote binder. The obtain methods create a request parcel that
 * starts with the descriptor's interface token. The transact methods send it as a synchronous call
 * (flags 0), then re-throw any exception written into the reply. The request parcel is recycled by
 * every send method, so it must not be reused after one. transact and transactForResult hand the
 * reply to the caller, who must recycle it; transactVoid and transactOneWay recycle it themselves.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderProxyBase implements IInterface {

    @Override
    public final IBinder asBinder() {
        // Every type value returns the same remote binder.
        switch (this.type) {
            case 0:
                return this.remote;
            case 1:
                return this.remote;
            case 2:
                return this.remote;
            default:
                return this.remote;
        }
    }

    public void transactVoid(Parcel request, int code) {
        try {
            Parcel reply = Parcel.obtain();
            try {
                // transactOneWay sends in exactly the same way, with flags 0, so it also waits for
                // the reply.
                this.remote.transact(code, request, reply, 0);
                reply.readException();
            }
            finally {
                request.recycle();
                reply.recycle();
            }
        } catch (Throwable thrown) {
            // A RemoteException or any other throwable leaves unchanged, without being wrapped,
            // even though the method declares none.
            throw rethrow(thrown);
        }
    }

    public Parcel transact(Parcel request, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, request, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            // On a runtime failure the reply is recycled here, because the caller never receives
            // it.
            reply.recycle();
            throw e;
        } finally {
            request.recycle();
        }
        return reply;
    }

    public Parcel transactForResult(Parcel request, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, request, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            request.recycle();
        }
        return reply;
    }

    public Parcel obtainRequestParcel() {
        // Every type builds the same parcel as obtainInterfaceParcel.
        switch (this.type) {
            case 2: {
                Parcel parcel = Parcel.obtain();
                parcel.writeInterfaceToken(this.descriptor);
                return parcel;
            }
            default: {
                Parcel parcel = Parcel.obtain();
                parcel.writeInterfaceToken(this.descriptor);
                return parcel;
            }
        }
    }

    public void transactOneWay(Parcel request, int code) {
        try {
            Parcel reply = Parcel.obtain();
            try {
                this.remote.transact(code, request, reply, 0);
                reply.readException();
            }
            finally {
                request.recycle();
                reply.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public Parcel obtainInterfaceParcel() {
        final Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    /** Rethrows any throwable, checked or not, without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets the compiler accept a checked exception here; at run time the
        // original throwable is thrown as is.
        throw (T) thrown;
    }

    public final IBinder remote;

    public final String descriptor;

    public final int type;

    public BinderProxyBase(IBinder remote, String descriptor, int type) {
        super();
        this.type = type;
        this.remote = remote;
        this.descriptor = descriptor;
    }

}
