package unnamed;

/**
 * A pending credential request. callback is set before the request runs; runnables that report
 * its outcome fail when it is still null.
 */
public class CredentialRequest {
    public ResultListener callback;
}
