/*
 * Names the top and bottom system UI overlay groups, each carrying a string key.
 */
package unnamed;

public enum SystemUiOverlayTarget {
	TOP_OVERLAYS("SystemUiOverlay.top"), BOTTOM_OVERLAYS("SystemUiOverlay.bottom");
	
	public final String key;
	
	SystemUiOverlayTarget(String key) {
		this.key = key;
	}
}
