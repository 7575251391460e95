package unnamed;

/**
 * One-argument function chosen by kind. Kind 6 selects a value as its own key (distinct keys of
 * the sync check). Built with a HeartbeatStore it is the store's clear edit after the stored
 * heartbeats were read: every user agent keeps at most today's day, and the count follows
 * (MappingFunction variant 4).
 */
public final class CaseSelector implements FrameHandler {
    public final int kind;

    public CaseSelector(int kind) {
        this.kind = kind;
    }

    public CaseSelector(HeartbeatStore store) {
        this.kind = 4;
    }

    @Override
    public Object invoke(Object value) {
        if (kind == 4) {
            return new MappingFunction(4).invoke(value);
        }
        return value;
    }
}
