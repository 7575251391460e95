package unnamed;

/**
 * A party waiting in a segment cell; the same thing as Waiter.
 */
public interface SegmentWaiter extends Waiter {
}
