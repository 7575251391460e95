package unnamed;

import android.os.Parcel;

/**
 * Wraps any object as a binder so it can be handed through a binder call in this process;
 * unwrap gives the object back. The interface has no calls of its own.
 */
public final class BinderWrapper extends StubBase {
    public final Object wrapped;

    public BinderWrapper(Object wrapped) {
        super(1, "com.google.android.gms.dynamic.IObjectWrapper");
        this.wrapped = wrapped;
    }

    public static Object unwrap(BinderWrapper wrapper) {
        return wrapper.wrapped;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply) {
        return false;
    }
}
