package unnamed;

/**
 * Posts results to its sink, each tagged with the id of the request it answers (UiTask's
 * default kind).
 */
public final class ResultPoster {
    public final Sink sink;

    public ResultPoster(Sink sink) {
        this.sink = sink;
    }

    /** Takes one result and the id of the request it answers. */
    public interface Sink {
        void deliver(int id, Object result);
    }
}
