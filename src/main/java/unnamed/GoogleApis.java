package unnamed;

/**
 * The shared Play services availability checker.
 */
public final class GoogleApis extends AvailabilityChecker {
    public static final GoogleApis INSTANCE = new GoogleApis();
}
