/*
 * Gives the file a preferences store keeps its data in, built from the app's files directory and
 * the delegate's name.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Kind 0 names a preferences store's file: "datastore/<name>.preferences_pb" in the app's files
 * directory.
 */
public final class ContextCallback {
    public final Context context;
    public final int kind;
    public final DataStoreDelegate delegate;

    public ContextCallback(Context context, int kind, DataStoreDelegate delegate) {
        this.context = context;
        this.kind = kind;
        this.delegate = delegate;
    }

    public final Object invoke() {
        // For a delegate named "settings" this is <filesDir>/datastore/settings.preferences_pb;
        // new File only names the path and creates nothing on disk.
        return new File(this.context.getFilesDir(), "datastore/" + this.delegate.name + ".preferences_pb");
    }
}
