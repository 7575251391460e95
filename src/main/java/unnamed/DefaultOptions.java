package unnamed;

import java.util.ArrayList;

/**
 * The cancellation signal of one provider send. Besides the scope's cancel flag it records whether
 * the message may already have been submitted (sending) and whether a result was stored
 * (completed). DeliveryOutbox.recordSendResult and stopForWorkspace both decide under this
 * object's lock, so a send ends either with its result or with the stop, never both.
 */
public final class DefaultOptions extends CancellationScope {
    public volatile boolean sending;
    public boolean completed;

    /** Same as throwIfCancelled; BackgroundOperation calls it between the steps of a send. */
    public void checkCancelled() {
        throwIfCancelled();
    }

    /** Same as throwIfCancelled; HttpRequests calls it between the blocking steps of a request. */
    public void checkpoint() {
        throwIfCancelled();
    }

    /** Registers the abort hook of an open request; closing the result releases it. */
    public Cancellable open(CancelCheck abort) {
        return onCancel(abort);
    }

    /**
     * Called right before the request that submits the message. A send stopped before this point
     * never starts that request, so a stop can only report "not submitted" while sending is false.
     */
    public synchronized void markSending() {
        throwIfCancelled();
        sending = true;
    }

    /**
     * Stops this send. Returns null when it already has a result or was stopped before; otherwise
     * the stop, saying whether the message may have been submitted, with the abort hooks still to
     * run (the caller runs them off its own thread).
     */
    public synchronized StopResult stopForWorkspace(String reason) {
        if (completed) {
            return null;
        }
        ArrayList<CancellationHandle> abort = markCancelled();
        if (abort == null) {
            return null;
        }
        return new StopResult(sending, reason, abort);
    }
}
