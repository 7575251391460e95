package unnamed;

/** The type of SourceTargetPair.target, the counterpart of SourceRef; callers use no member of it. */
public interface TargetRef {
}
