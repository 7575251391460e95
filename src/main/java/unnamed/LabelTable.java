package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * Labels by index for DispatchFunction's formatting; this build defines none.
 */
public final class LabelTable {
    public static final List labels = Collections.emptyList();

    private LabelTable() {
    }
}
