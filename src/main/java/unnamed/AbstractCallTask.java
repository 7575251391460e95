/*
 * Abstract type that adds no members of its own to RangeUtils.
 */
package unnamed;

public abstract class AbstractCallTask extends RangeUtils {
}
