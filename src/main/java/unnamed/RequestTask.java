package unnamed;

import android.net.Uri;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

/**
 * Task chosen by kind. Kind 21 loads a proto file store (owner, a VoicePreviewPlayer): once its
 * source URI is known, the file is read on the store's executor.
 */
public final class RequestTask implements Permit {
    public final int kind;
    public final Object owner;

    public RequestTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final ListenableFuture call() {
        if (this.kind != 21) {
            throw new IllegalStateException("No task of kind " + this.kind);
        }
        VoicePreviewPlayer store = (VoicePreviewPlayer) this.owner;
        return Futures.transformAsync((ListenableFuture) store.context,
                uri -> Futures.immediateFuture(store.readFile((Uri) uri)), (Executor) store.handler);
    }
}
