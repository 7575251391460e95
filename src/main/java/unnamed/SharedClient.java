package unnamed;

/**
 * The process-wide client that package-name calls share (PackageNameWriter.sharedInstance).
 */
public final class SharedClient extends ServiceClient {
}
