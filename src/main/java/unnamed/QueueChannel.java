package unnamed;

import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A channel of the given capacity (BufferedChannel). Each send claims the next index of senders
 * and each receive the next index of receivers; the sender and the receiver of one index meet in
 * its cell (see ChannelConstants). A sender whose index is below bufferEnd, or whose receiver is
 * already on its way, leaves its element in the cell; otherwise it waits there until a receive
 * moves bufferEnd past it (each receive moves it by one) or takes the element. A receiver takes
 * the element of its cell, or waits there for its sender. Indices are claimed atomically and cell
 * updates are made under this channel's lock.
 *
 * <p>The top bits of senders hold the close status: 0 open, 2 closed, 3 cancelled; the other 60
 * bits count the sends. EMPTY stands for no segment: the buffer end of a rendezvous or unlimited
 * channel, which never moves.
 */
public class QueueChannel implements Declaration {
    public static final AtomicLongFieldUpdater sendersUpdater = AtomicLongFieldUpdater.newUpdater(QueueChannel.class, "senders");
    public static final AtomicLongFieldUpdater receiversUpdater = AtomicLongFieldUpdater.newUpdater(QueueChannel.class, "receivers");
    public static final AtomicReferenceFieldUpdater receiveSegmentUpdater = AtomicReferenceFieldUpdater.newUpdater(QueueChannel.class, ChannelSegment.class, "receiveSegment");
    public static final ChannelSegment EMPTY = new ChannelSegment(-1L, null, 0);
    public static final long COUNTER_MASK = 0xfffffffffffffffL;
    private static final BinaryFunction NEW_SEGMENT = new BinaryFunction() {
        @Override
        public Object invoke(Object id, Object previous) {
            return new ChannelSegment(((Number) id).longValue(), (ChannelSegment) previous, 0);
        }
    };
    public final int capacity;
    public volatile long senders;
    public volatile long receivers;
    public volatile long bufferEnd;
    public volatile ChannelSegment sendSegment;
    public volatile ChannelSegment receiveSegment;
    public ChannelSegment bufferEndSegment;
    public volatile Throwable closeCause;

    public QueueChannel(int capacity) {
        this.capacity = capacity;
        ChannelSegment first = new ChannelSegment(0L, null, 3);
        this.sendSegment = first;
        this.receiveSegment = first;
        boolean unlimited = capacity == Integer.MAX_VALUE;
        this.bufferEnd = unlimited ? Long.MAX_VALUE : capacity;
        this.bufferEndSegment = unlimited || capacity == 0 ? EMPTY : first;
    }

    @Override
    public Object send(Object element, Holder continuation) {
        Object outcome = sendImpl(element, AppHelpers.intercepted(continuation));
        if (outcome == ChannelConstants.CLOSED) {
            throw sneakyThrow(sendException());
        }
        return outcome == ChannelConstants.SUSPEND ? CoroutineIntrinsics.COROUTINE_SUSPENDED : kotlin.Unit.INSTANCE;
    }

    /** Unit when the element was sent, ChannelMarkers.FAILED when the channel is full, or a ClosedResult. */
    @Override
    public Object trySend(Object element) {
        long state = this.senders;
        if (!isClosedAt(state, false) && (state & COUNTER_MASK) >= this.bufferEnd && (state & COUNTER_MASK) >= this.receivers) {
            return ChannelMarkers.FAILED;
        }
        Object outcome = sendImpl(element, null);
        if (outcome == ChannelConstants.CLOSED) {
            return new ClosedResult(this.closeCause);
        }
        return outcome;
    }

    @Override
    public Object receive(Holder continuation) {
        Object value = receiveImpl(AppHelpers.intercepted(continuation));
        if (value == ChannelConstants.CLOSED) {
            throw sneakyThrow(receiveException());
        }
        return value == ChannelConstants.SUSPEND ? CoroutineIntrinsics.COROUTINE_SUSPENDED : value;
    }

    /** The next element, ChannelMarkers.FAILED when there is none now, or a ClosedResult. */
    @Override
    public Object tryReceive() {
        Object value = receiveImpl(ChannelConstants.RECEIVE_MARKER);
        if (value == ChannelConstants.CLOSED) {
            return new ClosedResult(this.closeCause);
        }
        return value == ChannelConstants.SUSPEND ? ChannelMarkers.FAILED : value;
    }

    /**
     * Sends element; a waiting sender is left in its cell when waiter is given, otherwise a full
     * channel answers ChannelMarkers.FAILED. Unit, SUSPEND or CLOSED otherwise.
     */
    private Object sendImpl(Object element, Holder waiter) {
        while (true) {
            ChannelSegment start = this.sendSegment;
            long state = this.senders;
            if ((state >>> 60) != 0) {
                return ChannelConstants.CLOSED;
            }
            if (!sendersUpdater.compareAndSet(this, state, state + 1)) {
                continue;
            }
            long index = state & COUNTER_MASK;
            ChannelSegment segment = start.find(index / ChannelConstants.SEGMENT_SIZE, NEW_SEGMENT);
            if (segment.id > this.sendSegment.id) {
                this.sendSegment = segment;
            }
            Object outcome = updateCellSend(segment, (int) (index % ChannelConstants.SEGMENT_SIZE), index, element, waiter);
            if (outcome != ChannelConstants.FAILED) {
                return outcome;
            }
        }
    }

    private synchronized Object updateCellSend(ChannelSegment segment, int cell, long index, Object element, Holder waiter) {
        Object current = segment.cells.get(cell);
        if (current == null) {
            if (index < this.bufferEnd || index < this.receivers) {
                segment.elements[cell] = element;
                segment.cells.set(cell, ChannelConstants.BUFFERED);
                return kotlin.Unit.INSTANCE;
            }
            if (waiter == null) {
                segment.cells.set(cell, ChannelConstants.INTERRUPTED_SEND);
                return ChannelMarkers.FAILED;
            }
            segment.elements[cell] = element;
            segment.cells.set(cell, waiter);
            return ChannelConstants.SUSPEND;
        }
        if (current instanceof Holder) {
            // A receiver waits in this cell: hand it the element.
            segment.cells.set(cell, ChannelConstants.DONE);
            ContinuationWrapper.resumeCancellable((Holder) current, element);
            return kotlin.Unit.INSTANCE;
        }
        // The receiver of this cell gave up on it.
        return ChannelConstants.FAILED;
    }

    /**
     * Receives with waiter (a Holder, or RECEIVE_MARKER for a receiver that does not wait): the
     * element, SUSPEND or CLOSED.
     */
    private Object receiveImpl(Object waiter) {
        while (true) {
            if (isClosedAt(this.senders, true)) {
                return ChannelConstants.CLOSED;
            }
            ChannelSegment start = this.receiveSegment;
            long index = receiversUpdater.getAndIncrement(this);
            ChannelSegment segment = findSegment(index / ChannelConstants.SEGMENT_SIZE, start);
            if (segment == null) {
                continue;
            }
            Object value = updateCellReceive(segment, (int) (index % ChannelConstants.SEGMENT_SIZE), index, waiter);
            if (value == ChannelConstants.SUSPEND) {
                if (waiter == ChannelConstants.RECEIVE_MARKER) {
                    segment.cleanSlot();
                }
                return value;
            }
            if (value == ChannelConstants.FAILED) {
                if (index < bufferEnd()) {
                    segment.unlinkPrevious();
                }
                continue;
            }
            segment.unlinkPrevious();
            return value;
        }
    }

    /** The segment numbered id, found from start (no later than it), which becomes receiveSegment. */
    public final ChannelSegment findSegment(long id, ChannelSegment start) {
        ChannelSegment segment = start.find(id, NEW_SEGMENT);
        if (segment != null && segment.id > this.receiveSegment.id) {
            this.receiveSegment = segment;
        }
        return segment;
    }

    /**
     * Updates cell of segment for the receiver of index: its element, SUSPEND when waiter now
     * waits there (or gave up, for RECEIVE_MARKER), FAILED when the cell has no element for it,
     * or SUSPEND_NO_WAITER when it would have to wait but brought no waiter.
     */
    public final synchronized Object updateCellReceive(ChannelSegment segment, int cell, long index, Object waiter) {
        Object current = segment.cells.get(cell);
        long state = this.senders;
        if (current == null) {
            if (index < (state & COUNTER_MASK) || (state >>> 60) != 0) {
                // Its sender has not arrived yet (it will try the next cell), or never will.
                segment.cells.set(cell, ChannelConstants.POISONED);
                expandBuffer();
                return ChannelConstants.FAILED;
            }
            if (waiter == null) {
                return ChannelConstants.SUSPEND_NO_WAITER;
            }
            segment.cells.set(cell, waiter);
            expandBuffer();
            return ChannelConstants.SUSPEND;
        }
        if (current == ChannelConstants.BUFFERED || current instanceof Holder) {
            Object element = segment.elements[cell];
            segment.elements[cell] = null;
            segment.cells.set(cell, ChannelConstants.DONE);
            if (current instanceof Holder) {
                // The sender waited in this cell: it is done now.
                ContinuationWrapper.resumeCancellable((Holder) current, kotlin.Unit.INSTANCE);
            }
            expandBuffer();
            return element;
        }
        expandBuffer();
        return ChannelConstants.FAILED;
    }

    /**
     * Moves bufferEnd by one cell; a sender waiting in that cell now has its element buffered and
     * goes on. A cell whose sender gave up does not count. Called under the lock.
     */
    private void expandBuffer() {
        if (this.bufferEndSegment == EMPTY) {
            return;
        }
        while (true) {
            long index = this.bufferEnd;
            this.bufferEnd = index + 1;
            if (index >= (this.senders & COUNTER_MASK) || index < this.receivers) {
                return;
            }
            ChannelSegment segment = this.bufferEndSegment.find(index / ChannelConstants.SEGMENT_SIZE, NEW_SEGMENT);
            this.bufferEndSegment = segment;
            int cell = (int) (index % ChannelConstants.SEGMENT_SIZE);
            Object current = segment.cells.get(cell);
            if (current instanceof Holder) {
                segment.cells.set(cell, ChannelConstants.BUFFERED);
                ContinuationWrapper.resumeCancellable((Holder) current, kotlin.Unit.INSTANCE);
                return;
            }
            if (current != ChannelConstants.INTERRUPTED_SEND && current != ChannelConstants.POISONED) {
                return;
            }
        }
    }

    /** Returns once the buffer expansions begun for receives up to index have ended (they run under the lock). */
    public final synchronized long waitExpandBuffer(long index) {
        return this.bufferEnd;
    }

    public final long bufferEnd() {
        return this.bufferEnd;
    }

    /**
     * Whether sendState marks this channel closed: for sending as soon as it is closed, for
     * receiving once it is cancelled or every element sent before the close has been received.
     */
    public final boolean isClosedAt(long sendState, boolean forReceive) {
        long status = sendState >>> 60;
        if (status == 0) {
            return false;
        }
        if (!forReceive || status == 3) {
            return true;
        }
        return this.receivers >= (sendState & COUNTER_MASK);
    }

    /** What a receive on the closed channel throws: the close cause, or NoSuchElementException. */
    public final Throwable receiveException() {
        Throwable cause = this.closeCause;
        return cause != null ? cause : new NoSuchElementException("Channel was closed");
    }

    /** What a send on the closed channel throws: the close cause, or IllegalStateException. */
    public final Throwable sendException() {
        Throwable cause = this.closeCause;
        return cause != null ? cause : new IllegalStateException("Channel was closed");
    }

    /**
     * Closes this channel with cause (null for a normal close). Receivers waiting for elements that
     * will not come fail now; with cancel, the elements not yet received are dropped and waiting
     * senders fail too. True for the call that closed the channel.
     */
    @Override
    public final boolean close(Throwable cause, boolean cancel) {
        boolean first;
        synchronized (this) {
            long state;
            long status;
            while (true) {
                state = this.senders;
                status = state >>> 60;
                if (status == 3 || status == 2 && !cancel) {
                    return false;
                }
                if (sendersUpdater.compareAndSet(this, state, (state & COUNTER_MASK) | ((cancel ? 3L : 2L) << 60))) {
                    break;
                }
            }
            first = status == 0;
            if (first) {
                this.closeCause = cause;
            }
            long sent = state & COUNTER_MASK;
            long received = this.receivers;
            ChannelSegment segment = this.sendSegment.id < this.receiveSegment.id ? this.sendSegment : this.receiveSegment;
            long from = Math.min(sent, received);
            segment = segment.find(Math.max(segment.id, from / ChannelConstants.SEGMENT_SIZE), NEW_SEGMENT);
            for (long index = Math.max(from, segment.id * ChannelConstants.SEGMENT_SIZE); index < Math.max(sent, received); index++) {
                segment = segment.find(index / ChannelConstants.SEGMENT_SIZE, NEW_SEGMENT);
                int cell = (int) (index % ChannelConstants.SEGMENT_SIZE);
                Object current = segment.cells.get(cell);
                if (index >= sent && current instanceof Holder) {
                    segment.cells.set(cell, ChannelConstants.POISONED);
                    ContinuationWrapper.resumeCancellable((Holder) current, MapUtils.createFailure(receiveException()));
                } else if (cancel && index >= received && (current == ChannelConstants.BUFFERED || current instanceof Holder)) {
                    segment.elements[cell] = null;
                    segment.cells.set(cell, ChannelConstants.POISONED);
                    if (current instanceof Holder) {
                        ContinuationWrapper.resumeCancellable((Holder) current, MapUtils.createFailure(sendException()));
                    }
                }
            }
        }
        return first;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public String toString() {
        long state = this.senders;
        return getClass().getSimpleName() + "@" + DebugStrings.hexAddress(this) + "{capacity=" + this.capacity + ", sent=" + (state & COUNTER_MASK)
                + ", received=" + this.receivers + (isClosedAt(state, false) ? ", closed" : "") + '}';
    }
}
