package unnamed;

/**
 * The options part of an API call key (RequestKey); see ClientOptions.
 */
public interface ResponseHandler extends ClientOptions {
}
