package unnamed;

/**
 * CallHandler under its obfuscated name: d answers the call, and onMethodCall hands the
 * channel's calls to it.
 */
public interface t50 extends CallHandler {
    void d(v2 call, zf result);

    @Override
    default void onMethodCall(ArgumentMap call, ResultCallback3 result) {
        d(call, result);
    }
}
