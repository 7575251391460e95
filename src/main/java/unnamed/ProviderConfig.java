package unnamed;

/** The Operation an animation info is made for. */
public class ProviderConfig extends Operation {
    public ProviderConfig(int finalState, ViewTask fragment) {
        super(finalState, fragment);
    }
}
