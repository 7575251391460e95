/*
 * A message built from a spec's format pattern and its arguments, which are also passed to
 * FormatBase. toString formats them with String.format, and getArgs returns a copy.
 */
package unnamed;

public final class FormattedMessage extends FormatBase {
    public final MessageSpec template;
    public final Object[] args;

    public FormattedMessage(MessageSpec template, Object[] args) {
        super(template.pattern, args);
        this.template = template;
        this.args = args;
    }

    @Override
    public final Object[] getArgs() {
        // The clone is shallow, so callers can't replace stored arguments but share the argument
        // objects.
        return (Object[]) this.args.clone();
    }

    @Override
    public final String toString() {
        return String.format(this.template.pattern, this.args);
    }
}
