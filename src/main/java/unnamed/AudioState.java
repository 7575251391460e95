package unnamed;

import java.util.concurrent.CountDownLatch;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Small helpers that ended up under one name: the phone-call check on an audio mode, trace name
 * cleaning, and running a suspend block to its end on the calling thread.
 */
public final class AudioState {
    private AudioState() {
    }

    /**
     * True for the modes of a ringing or running phone or VoIP call: AudioManager's
     * MODE_RINGTONE (1), MODE_IN_CALL (2) and MODE_IN_COMMUNICATION (3).
     */
    public static boolean isInCall(int mode) {
        return mode == 1 || mode == 2 || mode == 3;
    }

    /** Same as isInCall. */
    public static boolean isCallMode(int mode) {
        return isInCall(mode);
    }

    /**
     * A trace section name the system trace format accepts: '|', line breaks and NUL, which
     * end or split a trace record, become spaces.
     */
    public static String sanitize(String name) {
        return name.replace('|', ' ').replace('\n', ' ').replace('\r', ' ').replace('\u0000', ' ');
    }

    /**
     * Runs block (a suspend function of a scope, called with no scope) and waits for its result:
     * at once when it does not suspend, otherwise until its continuation is resumed. A failure of
     * the block is thrown here.
     */
    public static Object runBlocking(Function2 block) {
        CountDownLatch done = new CountDownLatch(1);
        Object[] outcome = new Object[1];
        Continuation continuation = new Continuation() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                outcome[0] = result;
                done.countDown();
            }
        };
        Object result = block.invoke(null, continuation);
        if (result == CoroutineIntrinsics.COROUTINE_SUSPENDED) {
            try {
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted while waiting for a suspended block.", e);
            }
            result = outcome[0];
            kotlin.ResultKt.throwOnFailure(result);
        }
        return result;
    }
}
