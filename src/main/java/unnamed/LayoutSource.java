package unnamed;

import android.content.Context;

/**
 * A source of window layouts: after start, the consumer receives the layouts of the context's
 * window through the executor until it is detached.
 */
public interface LayoutSource {
    void start(Context context, ProfileResultCallback executor, LayoutConsumer listener);

    void detach(LayoutConsumer listener);
}
