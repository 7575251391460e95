/*
 * Carries a package name and, as a remote call, sends it to the connected service in one parcel: a
 * callback binder completing the given task, then the name, an empty string and a null string, in
 * that order.
 */
package unnamed;

import android.content.Context;
import android.os.Parcel;

public final class PackageNameWriter implements RemoteCall {

    public final String packageName;
    public static final Object lock = new Object();

    public static volatile SharedClient sharedInstance;

    public PackageNameWriter(Context context, NameSource source) {
        // NameResolver runs only when the source asks for resolving; otherwise its name is stored
        // as given.
        this.packageName = source.needsResolving() ? NameResolver.resolve(context, source.getName()) : source.getName();
    }

    @Override
    public final void accept(Object obj, Object obj2) {

        BaseClient client = (ServiceClient) obj;
        TaskCompletion completion = (TaskCompletion) obj2;
        TaskResultCallback callback = new TaskResultCallback(completion);
        ParcelProxy service = (RemoteService) client.getService();
        Parcel data = service.obtainParcel();
        ParcelUtils.writeBinder(data, callback);
        data.writeString(this.packageName);
        data.writeString("");
        data.writeString(null);
        service.transact(data, 11);
    }

    public PackageNameWriter(String str) {
        this.packageName = str;
    }
}
