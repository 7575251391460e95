/*
 * Resolves a two-argument function with a continuation and exposes its configuration.
 */
package unnamed;

public interface Resolver {
    Object resolve(Function2 function2, Continuation continuation);

    Config getConfig();
}
