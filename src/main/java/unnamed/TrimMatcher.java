package unnamed;

import com.google.common.base.CharMatcher;

/** The trimmer of a split: it matches no character, so pieces keep their ends (CharMatcher.none()). */
public final class TrimMatcher extends CharMatcher {
    public static final TrimMatcher INSTANCE = new TrimMatcher();

    @Override
    public final boolean matches(char c) {
        return CharMatcher.none().matches(c);
    }
}
