package unnamed;

import java.io.File;
import java.util.Comparator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The orderings of the app's lists, one per kind:
 * 6 notes and 8 shared media, newest createdAt first; 7 follow-ups, latest dueAt first (ISO-8601
 * texts, compared as text); 9 contact accounts (Pair of name and type) by name ignoring case,
 * then type; 10 phone contacts by name ignoring case; 11 outbox records, most recently updated
 * first; 12 and 13 files, most recently modified first, so cache trimming keeps the newest.
 */
public final class Comparators implements Comparator {
    public final int kind;

    public Comparators(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.kind) {
            case 6:
            case 8:
                return ((JSONObject) b).optString("createdAt").compareTo(((JSONObject) a).optString("createdAt"));
            case 7:
                return ((JSONObject) b).optString("dueAt").compareTo(((JSONObject) a).optString("dueAt"));
            case 9: {
                Pair first = (Pair) a;
                Pair second = (Pair) b;
                int byName = String.CASE_INSENSITIVE_ORDER.compare((String) first.first, (String) second.first);
                return byName != 0 ? byName : ((String) first.second).compareTo((String) second.second);
            }
            case 10:
                return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(((Map) a).get("name")), String.valueOf(((Map) b).get("name")));
            case 11:
                return Long.compare(((JSONObject) b).optLong("updatedAt"), ((JSONObject) a).optLong("updatedAt"));
            default:
                return Long.compare(((File) b).lastModified(), ((File) a).lastModified());
        }
    }
}
