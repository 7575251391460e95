package unnamed;

import android.content.Context;

/** The layout source for devices without usable window extensions: reports an empty layout. */
public final class EmptyLayoutBackend implements LayoutSource {
    public final EmptyInitializer source = new EmptyInitializer();

    @Override
    public final void start(Context context, ProfileResultCallback executor, LayoutConsumer listener) {
        this.source.start(context, executor, listener);
    }

    @Override
    public final void detach(LayoutConsumer listener) {
        this.source.detach(listener);
    }
}
