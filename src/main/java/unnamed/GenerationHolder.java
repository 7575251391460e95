package unnamed;

/**
 * A counter of stops: queued state changes read it when they are queued and are refused when it
 * moved before they run. Guarded by this object's monitor. JobStore and StoppedJobRegistry
 * extend it.
 */
public class GenerationHolder {
    public long generation;
}
