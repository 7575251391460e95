package unnamed;

/**
 * A cold asynchronous stream (Flow): collect runs the flow, handing each value to collector's
 * emit, and returns (or resumes continuation) when the flow has ended.
 */
public interface Flow {
    Object collect(FlowCollector collector, Holder continuation);
}
