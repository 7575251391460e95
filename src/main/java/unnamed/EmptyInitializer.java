/*
 * Layout source that reports an empty layout at once: start hands the listener a WindowLayoutInfo2
 * of SingletonUtils.EMPTY, ignoring context and executor, and detach does nothing.
 */
package unnamed;

import android.content.Context;

public final class EmptyInitializer implements LayoutSource {
    @Override
    public final void detach(final LayoutConsumer listener) {
    }

    @Override
    public final void start(final Context context, final ProfileResultCallback executor, final LayoutConsumer listener) {
        listener.accept(new WindowLayoutInfo2(SingletonUtils.EMPTY));
    }
}
