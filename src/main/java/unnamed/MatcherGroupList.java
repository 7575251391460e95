/*
 * Exposes the groups of the Matcher in an ArgumentMap's matcher field as a list of strings. Index
 * 0 is the whole match, and a group that did not take part reads as an empty string.
 */
package unnamed;

import java.util.regex.Matcher;

public final class MatcherGroupList extends AbstractIndexedList {
    public final ArgumentMap methodCall;

    public MatcherGroupList(ArgumentMap methodCall) {
        this.methodCall = methodCall;
    }

    @Override
    public final int size() {
        // groupCount does not count group 0, hence the +1; for example, a pattern with two groups
        // gives a size of 3.
        return ((Matcher) methodCall.matcher).groupCount() + 1;
    }

    @Override
    public final boolean contains(Object obj) {
        // Only strings can be elements, so contains, indexOf and lastIndexOf return early for any
        // other type.
        if (!(obj instanceof String)) {
            return false;
        }
        String str = (String) obj;
        return super.contains(str);
    }

    @Override
    public final Object get(int i) {
        String group = ((Matcher) methodCall.matcher).group(i);
        return group == null ? "" : group;
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof String)) {
            return -1;
        }
        return super.indexOf((String) obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof String)) {
            return -1;
        }
        return super.lastIndexOf((String) obj);
    }
}
