package unnamed;

/**
 * A message made from a format pattern and its arguments; subclasses hand out the arguments.
 */
public abstract class FormatBase {
    public final String pattern;

    protected FormatBase(String pattern, Object[] args) {
        this.pattern = pattern;
    }

    public abstract Object[] getArgs();
}
