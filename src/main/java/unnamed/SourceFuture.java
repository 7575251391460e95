package unnamed;

import com.google.common.util.concurrent.AbstractFuture;

/**
 * Future of the URI of a proto file store's file; set(uri) completes it.
 */
public final class SourceFuture extends AbstractFuture {

    @Override
    public final boolean set(Object uri) {
        return super.set(uri);
    }
}
