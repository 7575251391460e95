package unnamed;

/**
 * A message template: pattern is a String.format pattern.
 */
public class MessageSpec {
    public final String pattern;

    public MessageSpec(String pattern) {
        this.pattern = pattern;
    }
}
