/*
 * Handles completion of a data-update scope: it forwards the cause to the wrapped completion
 * handler, closes the state's message queue with it, and then drains the queue with an inline
 * non-suspending receive. Each UpdateMessage taken off the queue has its ack completed with a
 * failure, and the loop stops at the first receive that yields nothing.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicLongFieldUpdater;

public final class UpdateDataHandler extends ContinuationBase implements FrameHandler {

    public final CompletionHandler onComplete;

    public final StateHolder state;

    public UpdateDataHandler(CompletionHandler onComplete, StateHolder state) {
        super(1);
        this.onComplete = onComplete;
        this.state = state;
    }

    @Override
    public final Object transform(Object obj) {
        Throwable cause = (Throwable) obj;
        this.onComplete.transform(cause);
        QueueChannel channel = (QueueChannel) this.state.messageQueue;
        channel.close(cause, false);
        UnitResult unit;
        UnitResult drained;
        // Drain every update still queued and fail it so its caller does not wait forever
        do {
            channel.getClass();
            Object received = ChannelMarkers.FAILED;
            AtomicLongFieldUpdater receivers = QueueChannel.receiversUpdater;
            long receiveIndex = receivers.get(channel);
            AtomicLongFieldUpdater senders = QueueChannel.sendersUpdater;
            long sendState = senders.get(channel);
            if (channel.isClosedAt(sendState, true)) {
                Throwable closeCause = channel.receiveException();
                received = new ClosedResult(closeCause);
            } else if (receiveIndex < (sendState & 0xfffffffffffffffL)) {
                ReceiveMarker marker = ChannelConstants.RECEIVE_MARKER;
                ChannelSegment segment = (ChannelSegment) QueueChannel.receiveSegmentUpdater.get(channel);
                while (true) {
                    if (channel.isClosedAt(senders.get(channel), true)) {
                        Throwable closeCause = channel.receiveException();
                        received = new ClosedResult(closeCause);
                        break;
                    }
                    // getAndIncrement claims each index atomically, so concurrent receivers never
                    // take the same cell.
                    long index = receivers.getAndIncrement(channel);
                    long segmentSize = ChannelConstants.SEGMENT_SIZE;
                    // Splits the index into segment and slot; with a segment size of 32, index 70
                    // is cell 6 of segment 2.
                    long segmentId = index / segmentSize;
                    int cell = (int) (index % segmentSize);
                    if (segment.id != segmentId) {
                        ChannelSegment found = channel.findSegment(segmentId, segment);
                        if (found == null) {
                            // No segment exists for that id, so the loop retries with a fresh
                            // index.
                            continue;
                        }
                        segment = found;
                    }
                    Object value = channel.updateCellReceive(segment, cell, index, marker);
                    // With no element in the cell yet, the marker is attached as a waiter only
                    // when it is a SegmentWaiter, and the loop exits leaving received at its
                    // initial value.
                    if (value == ChannelConstants.SUSPEND) {
                        SegmentWaiter waiter;
                        if ((Object) marker instanceof SegmentWaiter) {
                            waiter = (SegmentWaiter) (Object) marker;
                        } else {
                            waiter = null;
                        }
                        if (waiter != null) {
                            waiter.attach(segment, cell);
                        }
                        channel.waitExpandBuffer(index);
                        segment.cleanSlot();
                        break;
                    }
                    // A failed cell yields nothing; the previous segment is unlinked only when the
                    // index is below the buffer end, then the next index is tried.
                    if (value == ChannelConstants.FAILED) {
                        if (index < channel.bufferEnd()) {
                            segment.unlinkPrevious();
                        }
                        continue;
                    }
                    // Any other value is the element itself and becomes this pass's received
                    // message.
                    if (value != ChannelConstants.SUSPEND_NO_WAITER) {
                        segment.unlinkPrevious();
                        received = value;
                        break;
                    }
                    StateErrors.raise("unexpected");
                    received = null;
                    break;
                }
            }
            // A FailedResult counts as nothing received, which ends the drain.
            if (received instanceof FailedResult) {
                received = null;
            }
            unit = UnitResult.INSTANCE;
            if (received != null) {
                DeferredResult ack = ((UpdateMessage) received).ack;
                // Even with a null cause the update is failed, using a CancellationException that
                // says the scope ended first.
                Throwable failure = cause == null
                        ? new CancellationException("DataStore scope was cancelled before updateData could complete")
                        : cause;
                ack.makeCompleting(new CompletedFailure(failure, false));
                drained = unit;
            } else {
                drained = null;
            }
        } while (drained != null);
        return unit;
    }
}
