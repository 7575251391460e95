package unnamed;

/** The configuration of a CardSession; callers use no member of it. */
public interface SessionConfig {
}
