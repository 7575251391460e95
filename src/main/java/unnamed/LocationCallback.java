package unnamed;

import java.util.Map;

/**
 * Receives the end of a LocationLookup once: the fix ({latitude, longitude, accuracy, time}) and
 * a null error, or a null fix and the error.
 */
public interface LocationCallback {
    void onResult(Map location, IllegalStateException error);
}
