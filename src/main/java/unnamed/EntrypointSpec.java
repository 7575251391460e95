package unnamed;

/**
 * The Dart entrypoint to run, the same thing as DartEntrypoint, which it holds.
 */
public final class EntrypointSpec {
    public final DartEntrypoint entrypoint;

    public EntrypointSpec(String bundlePath, String functionName) {
        this.entrypoint = new DartEntrypoint(bundlePath, functionName);
    }
}
