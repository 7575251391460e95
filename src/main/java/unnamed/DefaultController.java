package unnamed;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Heartbeat controller of one app instance, as the component factory (TaggedHandler) makes it:
 * the work is done by a {@link UserUnlockFetcher} whose storage is named after the instance's key
 * and whose user agent comes from publisher.
 */
public final class DefaultController implements Loadable, Prefetchable {
    public final UserUnlockFetcher fetcher;

    public DefaultController(Context context, String key, Set consumers, LazyProvider publisher, Executor executor) {
        this.fetcher = new UserUnlockFetcher(context, "heartbeats-" + key, consumers, publisher, executor);
    }

    @Override
    public ResultHolder fetchAsync() {
        return this.fetcher.fetchAsync();
    }

    @Override
    public void prefetch() {
        this.fetcher.prefetch();
    }
}
