package unnamed;

/** Obfuscated background executor qualifier (the role of {@link WorkerScope}). */
public @interface BackgroundScope {
}
