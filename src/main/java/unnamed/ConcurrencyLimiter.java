package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A semaphore with the given number of permits (Semaphore). acquire takes a permit, or suspends
 * its caller in the next cell of the queue until a release hands it one, first come first served;
 * release gives a permit back, to the longest waiting acquirer if there is one. availablePermits
 * goes below zero by the number of waiting acquirers.
 */
public class ConcurrencyLimiter {
    public static final StateMarker PERMIT = new StateMarker(1, "PERMIT");
    public static final StateMarker TAKEN = new StateMarker(1, "TAKEN");
    public final int permits;
    public final AtomicInteger availablePermits;
    public final AtomicLong enqueueIndex = new AtomicLong();
    public final AtomicLong dequeueIndex = new AtomicLong();
    public volatile PermitSegment head;
    public volatile PermitSegment tail;

    public ConcurrencyLimiter(int permits) {
        this.permits = permits;
        this.availablePermits = new AtomicInteger(permits);
        PermitSegment first = new PermitSegment(0L, null, 2);
        this.head = first;
        this.tail = first;
    }

    /** Unit when a permit was taken at once, else COROUTINE_SUSPENDED until continuation gets one. */
    public final Object acquire(Holder continuation) {
        if (this.availablePermits.getAndDecrement() > 0) {
            return kotlin.Unit.INSTANCE;
        }
        Holder waiter = AppHelpers.intercepted(continuation);
        PermitSegment start = this.tail;
        long index = this.enqueueIndex.getAndIncrement();
        PermitSegment segment = (PermitSegment) start.find(index / SemaphoreSegments.SEGMENT_SIZE, SegmentCreator.INSTANCE);
        if (segment.id > this.tail.id) {
            this.tail = segment;
        }
        int cell = (int) (index % SemaphoreSegments.SEGMENT_SIZE);
        if (segment.cells.compareAndSet(cell, null, waiter)) {
            return CoroutineIntrinsics.COROUTINE_SUSPENDED;
        }
        // A release came first and left its permit in this cell.
        segment.cells.set(cell, TAKEN);
        return kotlin.Unit.INSTANCE;
    }

    /** Gives a permit back; releasing more than were taken throws IllegalStateException. */
    public final void release() {
        int available = this.availablePermits.getAndIncrement();
        if (available >= this.permits) {
            this.availablePermits.decrementAndGet();
            throw new IllegalStateException("The number of released permits cannot be greater than " + this.permits);
        }
        if (available >= 0) {
            return;
        }
        PermitSegment start = this.head;
        long index = this.dequeueIndex.getAndIncrement();
        PermitSegment segment = (PermitSegment) start.find(index / SemaphoreSegments.SEGMENT_SIZE, SegmentCreator.INSTANCE);
        if (segment.id > this.head.id) {
            this.head = segment;
        }
        segment.unlinkPrevious();
        Object waiter = segment.cells.getAndSet((int) (index % SemaphoreSegments.SEGMENT_SIZE), PERMIT);
        if (waiter != null) {
            ContinuationWrapper.resumeCancellable((Holder) waiter, kotlin.Unit.INSTANCE);
        }
    }
}
