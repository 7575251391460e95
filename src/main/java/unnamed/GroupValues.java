package unnamed;

import java.util.regex.Matcher;

/**
 * The group values of a regex match (Kotlin MatchResult.groupValues): index 0 is the whole match,
 * and a group that took no part in the match reads as "".
 */
public final class GroupValues extends AbstractIndexedList {
    public final RegexMatch match;

    public GroupValues(RegexMatch match) {
        this.match = match;
    }

    @Override
    public final int size() {
        return ((Matcher) match.matcher).groupCount() + 1;
    }

    @Override
    public final Object get(int index) {
        String group = ((Matcher) match.matcher).group(index);
        return group == null ? "" : group;
    }
}
