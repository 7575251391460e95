package unnamed;

/**
 * Enum verifier named in RecordingSettings' message info (an object the info's layout refers to).
 */
public final class ValueVerifier {
    public static final ValueVerifier INSTANCE = new ValueVerifier();
}
