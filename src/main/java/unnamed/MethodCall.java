package unnamed;

/**
 * A method call: its name and arguments. Everything it does lives in ArgumentMap, the same
 * class under the name most callers use.
 */
public class MethodCall extends ArgumentMap {
    public MethodCall(String method, int kind, Object arguments) {
        super(method, kind, arguments);
    }
}
