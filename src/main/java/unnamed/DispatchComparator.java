package unnamed;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * Orders reminder records by their "time". Mode 14 puts the earliest first (the next alarms to
 * set); mode 15 puts the latest first (the most recent missed reminders to show).
 */
public final class DispatchComparator implements Comparator<Object> {
    public final int mode;

    public DispatchComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Object first, Object second) {
        long a = ((JSONObject) first).optLong("time");
        long b = ((JSONObject) second).optLong("time");
        switch (mode) {
            case 15:
                return Long.compare(b, a);
            default:
                return Long.compare(a, b);
        }
    }
}
