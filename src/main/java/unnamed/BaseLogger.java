package unnamed;

/**
 * Logger type of the shared logger that SharedLoggerHolder registers.
 */
public abstract class BaseLogger {
}
