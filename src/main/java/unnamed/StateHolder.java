package unnamed;

import android.net.Uri;
import android.util.Log;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * Holder chosen by kind.
 * Kind 0 logs under the tag in owner: logFormatted.
 * Kind 3 runs its StoreImpl owner's initialization once: runSuspended returns that run's result on
 * every call.
 * Kind 7 updates a proto file store (owner, a VoicePreviewPlayer) once first, the loaded message,
 * is done: call() gives the resolver a block (this) that yields the loaded message, writes what the
 * resolver returns to the store's file on executor third and completes with it.
 * messageQueue is the update queue of a store that takes updates through a channel.
 */
public final class StateHolder implements Permit, Function2 {
    public final Object owner;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;
    public Object messageQueue;
    public volatile boolean done;
    public Object result;

    public StateHolder(Object owner, Object first, Object second, Object third, int kind) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    public final void logFormatted(String format, Object... arguments) {
        Log.d(String.valueOf(this.owner), String.format(Locale.US, format, arguments));
    }

    public final Object runSuspended(Object continuation) {
        if (!this.done) {
            synchronized (this) {
                if (!this.done) {
                    try {
                        this.result = ((StoreImpl) this.owner).initialize();
                    } catch (Exception exception) {
                        throw rethrow(exception);
                    }
                    this.done = true;
                }
            }
        }
        return this.result;
    }

    @Override
    public final ListenableFuture call() {
        VoicePreviewPlayer store = (VoicePreviewPlayer) this.owner;
        Resolver resolver = (Resolver) this.second;
        return Futures.transformAsync((ListenableFuture) this.first, loaded -> {
            Object updated = resolver.resolve(this, null);
            Uri uri = (Uri) Futures.getDone((ListenableFuture) store.context);
            store.writeFile(uri, updated);
            return Futures.immediateFuture(updated);
        }, (Executor) this.third);
    }

    /**
     * The block kind 7 hands the resolver: yields the loaded message.
     */
    @Override
    public final Object invoke(Object argument, Object continuation) {
        try {
            return Futures.getDone((ListenableFuture) this.first);
        } catch (Exception exception) {
            throw rethrow(exception);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
