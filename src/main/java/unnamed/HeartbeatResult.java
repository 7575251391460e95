package unnamed;

import java.util.List;

/** The days ("yyyy-MM-dd", UTC) on which one user agent was seen. */
public final class HeartbeatResult {
    public final String userAgent;
    public final List dates;

    public HeartbeatResult(String userAgent, List dates) {
        this.userAgent = userAgent;
        this.dates = dates;
    }
}
