package unnamed;

/** The type of SourceTargetPair.source and of CacheEntry's two sources, the counterpart of TargetRef; callers use no member of it. */
public interface SourceRef {
}
