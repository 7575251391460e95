package unnamed;

/**
 * Result a pending result holds once it is ready; a failed call's result is its Status.
 */
public interface ApiResult extends StatusHolder {
}
