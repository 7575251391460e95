package unnamed;

/**
 * Base of DefaultTask.
 */
public class BaseTask {
}
