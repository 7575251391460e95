package unnamed;

/** The owner a bridge (BaseBridge) is made for. */
public interface BridgeOwner {
}
