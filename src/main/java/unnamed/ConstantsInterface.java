/*
 * Exposes the shared Defaults singleton as a constant to implementing types.
 */
package unnamed;

public interface ConstantsInterface {
    Defaults DEFAULT_VALUE = Defaults.INSTANCE;
}
