package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Remote call chosen by kind: 17 sends a FIDO2 request (a parcelable) to the client's service
 * with call code 1, together with the callback binder that completes the call's task.
 */
public final class ResultTransform implements RemoteCall {
    public final int kind;
    public final Object request;

    public ResultTransform(int kind, Object request) {
        this.kind = kind;
        this.request = request;
    }

    @Override
    public final void accept(Object client, Object completion) {
        RemoteService service = (RemoteService) ((BaseClient) client).getService();
        Parcel data = service.obtainParcel();
        ParcelUtils.writeBinder(data, new TaskResultCallback((TaskCompletion) completion));
        // A present flag, then the request written by itself.
        data.writeInt(1);
        ((Parcelable) this.request).writeToParcel(data, 0);
        service.transact(data, 1);
    }
}
