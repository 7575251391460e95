package unnamed;

/**
 * The name the preference serializer catches parse failures under; see ProtoParseException.
 */
public class q00 extends ProtoParseException {

    public q00(String message) {
        super(message);
    }
}
