/*
 * One FrameHandler whose behaviour is picked by variant: a no-op returning Unit, byte-to-hex
 * formatting, URL form encoding of a string entry, trimming daily set preferences to today,
 * turning a LazyIterable into its iterator, and returning the argument unchanged for any other
 * variant. Variants 1 and 2 behave identically.
 */
package unnamed;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class MappingFunction implements FrameHandler {
    public final int variant;

    /**
     * The DailyCounter argument is not stored; this constructor only selects variant 4.
     */
    public MappingFunction(DailyCounter dailyCounter) {
        this.variant = 4;
    }

    public MappingFunction(int i) {
        this.variant = i;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.variant) {
                case 0:
                    return Unit.INSTANCE;
                case 1:
                    // Formats one byte as two lower-case hex digits, with negative bytes read as
                    // unsigned, e.g. 10 gives "0a" and -1 gives "ff".
                    return String.format("%02x", Arrays.copyOf(new Object[]{(Byte) obj}, 1));
                case 2:
                    return String.format("%02x", Arrays.copyOf(new Object[]{(Byte) obj}, 1));
                case 3:
                    Map.Entry entry = (Map.Entry) obj;
                    // Encodes one entry as a UTF-8 form field, e.g. key "a b" and value "x&y" give
                    // "a+b=x%26y".
                    return URLEncoder.encode((String) entry.getKey(), "UTF-8") + "=" + URLEncoder.encode((String) entry.getValue(), "UTF-8");
                case 4:
                    // Keeps only today's entries of set-valued preferences and stores how many remain.
                    MutablePreferences mutablePreferences = (MutablePreferences) obj;
                    PreferenceKey countKey = DailyCounter.countKey;
                    Map map = mutablePreferences.toMap();
                    Map preferencesMap = mutablePreferences.preferencesMap;
                    long j = 0;
                    for (Map.Entry entry2 : (Set<Map.Entry>) map.entrySet()) {
                        // Only set-valued entries are handled, so the count stored under countKey,
                        // a Long, is skipped.
                        if (!(entry2.getValue() instanceof Set)) {
                            continue;
                        }
                        PreferenceKey key = (PreferenceKey) entry2.getKey();
                        Set value = (Set) entry2.getValue();
                        String today = DailyCounter.dayKey(System.currentTimeMillis());
                        // A set without today's day key is removed entirely rather than left
                        // empty.
                        if (!value.contains(today)) {
                            mutablePreferences.ensureNotEditing();
                            preferencesMap.remove(key);
                            continue;
                        }
                        Object[] elements = {today};
                        HashSet set = new HashSet(1);
                        Object element = elements[0];
                        Objects.requireNonNull(element);
                        if (!set.add(element)) {
                            Checks.fail(element, "duplicate element: ");
                            return null;
                        }
                        // A set containing today's key is replaced by a read-only one-element set,
                        // so any older day keys in it are discarded.
                        mutablePreferences.set(key, Collections.unmodifiableSet(set));
                        j++;
                    }
                    // Example: sets {today, yesterday} and {yesterday} leave the first as {today},
                    // remove the second and store 1; when no set holds today the counter is
                    // removed instead of stored as 0.
                    if (j == 0) {
                        mutablePreferences.ensureNotEditing();
                        preferencesMap.remove(countKey);
                        return null;
                    }
                    mutablePreferences.set(countKey, Long.valueOf(j));
                    return null;
                case 5:
                    LazyIterable lazyIterable = (LazyIterable) obj;
                    return lazyIterable.iterator();
                default:
                    // Variants above 5 return the argument unchanged.
                    return obj;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
