/*
 * Holds the DefaultLogger singleton, which is registered with SharedUtils under 3 during class
 * initialization.
 */
package unnamed;

public abstract class SharedLoggerHolder
{
    public static final BaseLogger sharedLogger;

    static {
        final DefaultLogger instance = DefaultLogger.INSTANCE;
        SharedUtils.register(3, instance);
        sharedLogger = instance;
    }
}
