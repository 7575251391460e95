package unnamed;

/** The runtime's {@link ConfigSource} under the name AppRuntime's callers use. */
public final class RuntimeConfig extends ConfigSource {
}
