package unnamed;

/** A bridge bound to its owner. */
public abstract class BaseBridge {
    public final BridgeOwner owner;

    public BaseBridge(BridgeOwner owner) {
        this.owner = owner;
    }
}
