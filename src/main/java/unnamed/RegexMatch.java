package unnamed;

import java.util.List;
import java.util.regex.Matcher;

/**
 * The result of a successful regex match (Kotlin MatchResult over a java.util.regex.Matcher). The
 * list of group values is made on first use and kept in groupValues.
 */
public final class RegexMatch {
    public final Matcher matcher;
    public final CharSequence input;
    public List groupValues;

    public RegexMatch(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }
}
