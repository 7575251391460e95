package unnamed;

/**
 * Client of the Play services service that remote calls such as PackageNameWriter run on; see
 * BaseClient.
 */
public class ServiceClient extends BaseClient {
}
