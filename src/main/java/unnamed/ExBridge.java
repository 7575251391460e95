/*
 * Adds nothing to BaseBridge and only passes the owner to its constructor.
 */
package unnamed;

public final class ExBridge extends BaseBridge {
	public ExBridge(BridgeOwner owner) {
		super(owner);
	}
}
