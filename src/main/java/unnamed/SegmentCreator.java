/*
 * Function object that builds a new PermitSegment from a numeric id and the previous segment.
 * INSTANCE records the owner class, name and descriptor of SemaphoreSegments.createSegment.
 */
package unnamed;

public final class SegmentCreator
extends FunctionRef
implements BinaryFunction {

    public static final SegmentCreator INSTANCE = new SegmentCreator(2, SemaphoreSegments.class, "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    public SegmentCreator(int arity, Class owner, String name, String descriptor, int flags) {
        super(arity, owner, name, descriptor, flags);
    }

	@Override
    public final Object invoke(Object id, Object aSegment) {
        // The id arrives boxed, so any Number is accepted and converted to a long.
        long l = ((Number)id).longValue();
        PermitSegment previous = (PermitSegment)aSegment;
        int segmentSize = SemaphoreSegments.SEGMENT_SIZE;
        PermitSegment segment = new PermitSegment(l, previous, 0);
        return segment;
    }
}
