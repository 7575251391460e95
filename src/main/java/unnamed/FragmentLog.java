package unnamed;

import android.util.Log;

/** Whether the fragment code logs at a level (Log.VERBOSE 2, Log.DEBUG 3, ...). */
public abstract class FragmentLog {
    public static boolean isLoggable(int level) {
        return Log.isLoggable("FragmentManager", level);
    }
}
