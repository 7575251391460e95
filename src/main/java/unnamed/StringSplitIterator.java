/*
 * Lazily splits a string on a single separator character and yields each piece as a String.
 * hasNext computes the next piece into nextValue and marks it ready, and next hands that value out
 * and resets the state so that the following hasNext computes again. omitEmpty skips empty pieces,
 * and limit caps how many pieces are produced, with the last one taking the rest of the input.
 */
package unnamed;

import java.util.Iterator;

public final class StringSplitIterator implements Iterator<String> {

    public String nextValue;

    public final SplitStrategy strategy;

    // 1 value ready, 2 not computed, 3 done, 4 computing
    public int state;

    /**
     * Index where the next piece starts, or -1 once the input is exhausted.
     */
    public int offset;

    public final TrimMatcher trimmer;

    public final boolean omitEmpty;

    /**
     * Number of pieces still allowed; it counts down with each piece, and at 1 the remaining input
     * is taken whole.
     */
    public int limit;

    public final String input;

    public StringSplitIterator(SplitStrategy strategy, SplitSettings settings, String input) {
        this.strategy = strategy;
        this.state = 2;
        this.offset = 0;
        this.trimmer = (TrimMatcher) settings.trimmer;
        this.omitEmpty = settings.omitEmpty;
        this.limit = settings.limit;
        this.input = input;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        int state = this.state;
        // State 4 means hasNext was entered again while a piece was being computed, which is
        // refused.
        if (state == 4) {
            throw new IllegalStateException();
        }
        // Ordinal 0 returns true without any work and ordinal 2 returns false; any other ordinal
        // computes the next piece.
        int ordinal = Outlines.ordinal(state);
        if (ordinal != 0) {
            if (ordinal != 2) {
                this.state = 4;
                int start = this.offset;
                String value;
                while (true) {
                    int end = this.offset;
                    if (end == -1) {
                        this.state = 3;
                        value = null;
                        break;
                    }
                    CharSeparator separator = (CharSeparator) strategy.separator;
                    String input = this.input;
                    int length = input.length();
                    Checks.checkPositionIndex(end, length);
                    // Scans forward from end for the separator; reaching the length turns end into
                    // -1, meaning no separator remains.
                    while (true) {
                        if (end >= length) {
                            end = -1;
                            break;
                        }
                        if (input.charAt(end) == separator.separatorChar) {
                            break;
                        }
                        end++;
                    }
                    // With no separator left, the piece runs to the end of the input and offset
                    // becomes -1, so the next pass ends the iteration; otherwise the next piece
                    // starts just after the separator.
                    if (end == -1) {
                        end = input.length();
                        this.offset = -1;
                    } else {
                        this.offset = end + 1;
                    }
                    int next = this.offset;
                    if (next == start) {
                        // empty match at the current position: step past it
                        next++;
                        this.offset = next;
                        if (next > input.length()) {
                            this.offset = -1;
                        }
                        continue;
                    }
                    // no characters are trimmed from either end, only the bounds are read
                    if (start < end) {
                        input.charAt(start);
                    }
                    if (end > start) {
                        input.charAt(end - 1);
                    }
                    // An empty piece, such as the one between the commas of "a,,b", is skipped
                    // when omitEmpty is set, and scanning resumes from offset.
                    if (omitEmpty && start == end) {
                        start = this.offset;
                        continue;
                    }
                    // Example: with limit 2 on "a,b,c", the first piece "a" lowers limit to 1, so
                    // the second piece takes "b,c" and offset becomes -1.
                    int limit = this.limit;
                    if (limit == 1) {
                        // the last allowed piece takes the rest of the input
                        end = input.length();
                        this.offset = -1;
                        if (end > start) {
                            input.charAt(end - 1);
                        }
                    } else {
                        this.limit = limit - 1;
                    }
                    value = input.subSequence(start, end).toString();
                    break;
                }
                this.nextValue = value;
                // State 1 is set only when the loop did not mark the iteration done, so next can
                // hand out nextValue.
                if (this.state != 3) {
                    this.state = 1;
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override // java.util.Iterator
    public final String next() {
        if (hasNext()) {
            // Resetting to 2 makes the following hasNext compute a fresh piece, and nextValue is
            // cleared so the iterator holds no reference to the returned string.
            this.state = 2;
            String value = this.nextValue;
            this.nextValue = null;
            return value;
        }
        MethodCallHandler.throwNoSuchElement();
        return null;
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
