package unnamed;

/** The value a combine step (CombineStep) starts from and hands to the chosen steps. */
public final class StepInput {
}
