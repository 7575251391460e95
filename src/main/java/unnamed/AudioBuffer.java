package unnamed;

import java.util.ArrayDeque;

/**
 * PlaybackQueue under the name some callers use; chunks is its items.
 */
public final class AudioBuffer extends PlaybackQueue {
    public final ArrayDeque chunks = items;
}
