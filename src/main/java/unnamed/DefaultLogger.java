package unnamed;

/**
 * The default shared logger.
 */
public final class DefaultLogger extends BaseLogger {
    public static final DefaultLogger INSTANCE = new DefaultLogger();

    private DefaultLogger() {
    }
}
