/*
 * Holds a regular expression compiled once when constructed; matches uses Matcher.matches, so
 * pattern "ab" against input "abc" is false, and toString returns the source expression.
 */
package unnamed;

import java.io.Serializable;
import java.util.regex.Pattern;

public class SerializablePattern implements Serializable {
    public final Pattern pattern;

    public SerializablePattern(String str) {
        // A malformed expression throws PatternSyntaxException here, so no instance is built.
        Pattern compile = Pattern.compile(str);
        this.pattern = compile;
    }

    public final boolean matches(CharSequence charSequence) {
        return this.pattern.matcher(charSequence).matches();
    }

    /** Same as matches: the whole input must match. */
    public final boolean matches2(CharSequence charSequence) {
        return matches(charSequence);
    }

    @Override
    public final String toString() {
        String pattern = this.pattern.toString();
        return pattern;
    }
}
