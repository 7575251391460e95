package unnamed;

/** The value a conditional chain (ConditionalFutureChain) starts from and hands to its steps. */
public final class ChainInput {
}
