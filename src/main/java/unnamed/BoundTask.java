package unnamed;

import android.net.Uri;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

/**
 * A future step chosen by kind. Kind 3 writes the value of arg (a done future) to the file of
 * target, a proto file store (VoicePreviewPlayer), and gives that value. Kind 5 applies arg, a
 * step, inside the trace sections of target, a TraceContext.
 */
public final class BoundTask implements AsyncTransform {
    public final Object target;
    public final int kind;
    public final Object arg;

    public BoundTask(Object target, int kind, Object arg) {
        this.target = target;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final ListenableFuture apply(Object input) throws Exception {
        switch (this.kind) {
            case 3: {
                VoicePreviewPlayer store = (VoicePreviewPlayer) this.target;
                Object value = FutureUtils.getDone((ListenableFuture) this.arg);
                // The store's file is known once its source future is done.
                Uri uri = (Uri) FutureUtils.getDone((ListenableFuture) store.context);
                store.writeFile(uri, value);
                return FutureUtils.immediate(value);
            }
            case 5: {
                RequestEnvironment environment = new RequestEnvironment((TraceContext) this.target);
                List opened = environment.enter();
                try {
                    return ((AsyncTransform) this.arg).apply(input);
                } finally {
                    environment.exit(opened);
                }
            }
            default:
                throw new IllegalStateException("No step of kind " + this.kind);
        }
    }
}
