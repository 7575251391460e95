package unnamed;

/**
 * Name a caller uses for CollectionUtils (setOf).
 */
public final class FlowArrayAdapter extends CollectionUtils {
    private FlowArrayAdapter() {
    }
}
