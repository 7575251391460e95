package unnamed;

/** Obfuscated executor qualifier for short, non-blocking work (the role of {@link AppScope}). */
public @interface LightweightScope {
}
