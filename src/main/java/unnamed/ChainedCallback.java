package unnamed;

import com.belnolia.belnolia_crm.MainActivity;

/**
 * MainActivityCallback under the name MainActivity uses, with the same kinds: 1 is the pending
 * permission request (first the work to run when granted, second the permission), 2 is the
 * start result of a background live call (first the call controller, second the call). As a
 * ProgressReporter it takes the permission result.
 */
public final class ChainedCallback implements FrameHandler, ProgressReporter {
    public final MainActivityCallback callback;

    public ChainedCallback(Object first, Object second, Object activity, MethodResult result, int kind) {
        this.callback = new MainActivityCallback(first, second, (MainActivity) activity, result, kind);
    }

    @Override
    public final Object handle(Object argument) {
        return this.callback.handle(argument);
    }

    @Override
    public final void onPermissionResult(boolean granted) {
        handle(granted);
    }
}
