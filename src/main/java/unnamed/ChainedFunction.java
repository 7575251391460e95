/*
 * Applies one of two async transforms chosen by kind, with target, first and second holding the
 * objects each branch casts back to its own types. Kind 0 compares the identities of two captured
 * futures and either passes the input through or chains a player step onto the second; every other
 * kind hands a captured task and executor to the holder's delegate.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

public final class ChainedFunction implements AsyncTransform {
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;

    public ChainedFunction(int i, Object obj, Object obj2, Object obj3) {
        this.kind = i;
        this.target = obj;
        this.first = obj2;
        this.second = obj3;
    }

    @Override
    public final ListenableFuture apply(Object obj) {
        switch (this.kind) {
            case 0:
                VoicePreviewPlayer voicePreviewPlayer = (VoicePreviewPlayer) this.target;
                ChainableFuture previous = (ChainableFuture) this.first;
                ChainableFuture next = (ChainableFuture) this.second;
                // Matching identities mean there is nothing new to chain, so the input comes back
                // as an already completed future and no step is scheduled.
                if (FutureUtils.identityOf(previous).equals(FutureUtils.identityOf(next))) {
                    return FutureUtils.immediate(obj);
                }
                BoundTask step = new BoundTask(voicePreviewPlayer, 3, next);
                ListenableFuture future = FutureUtils.chain(next, new BoundTask(TraceContext.capture(), 5, step), (SerialExecutor) voicePreviewPlayer.handler);
                // Waits until no other thread holds the player's lock.
                synchronized (voicePreviewPlayer.focusRequest) {
                }
                return future;
            default:
                FutureHolder holder = (FutureHolder) this.target;
                BoundTask task = (BoundTask) this.first;
                Executor executor = (Executor) this.second;
                return holder.delegate.then(task, executor);
        }
    }
}
