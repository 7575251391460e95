/*
 * Runnable that passes a stored event to the owner's callback through onFailure, and does this for
 * every mode value.
 */
package unnamed;

public final class CallbackTask implements Runnable {
    public final int mode;
    public final CallbackOwner owner;
    public final CallbackEvent item;

    public CallbackTask(CallbackOwner owner, CallbackEvent item, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.item = item;
    }

	@Override
    public final void run() {
        switch (mode) {
			case 0: {
				// The callback is read when the task runs, not when it is built, so one set after
				// construction is still used; if it is null, it is reported as uninitialized.
				ResultCallback callback = owner.callback;
				if (callback == null) {
					Equality.throwUninitialized("callback");
					throw null;
				}
				callback.onFailure(item);
				break;
			}
			default: {
				ResultCallback callback = owner.callback;
				if (callback == null) {
					Equality.throwUninitialized("callback");
					throw null;
				}
				callback.onFailure(item);
				break;
			}
		}
    }
}
