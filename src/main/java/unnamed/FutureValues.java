package unnamed;

import java.util.concurrent.Future;

/** Reads done futures; the same as FutureUtils.getDone. */
public final class FutureValues {

    public static Object getDone(Future future) {
        return FutureUtils.getDone(future);
    }
}
