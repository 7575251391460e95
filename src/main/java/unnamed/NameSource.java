package unnamed;

/**
 * Where a remote call's package name comes from: getName gives it, and needsResolving says
 * whether it must go through NameResolver first.
 */
public interface NameSource {
    boolean needsResolving();

    String getName();
}
