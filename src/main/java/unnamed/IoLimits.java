package unnamed;

/**
 * Parallelism of Dispatchers.IO: 64 blocks at once, or as many as processors when there are more.
 */
public final class IoLimits {
    public static final int DEFAULT_PARALLELISM = Math.max(64, Runtime.getRuntime().availableProcessors());

    private IoLimits() {
    }
}
