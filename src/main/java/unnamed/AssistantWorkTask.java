/*
 * Runs one queued assistant bridge call off the main thread and posts its outcome back to the main
 * thread through the reply callback. For the state-changing methods, it first checks that the job
 * store's generation still equals the one captured when the call was queued. This rejects work
 * that was stopped in between. The call then goes to AssistantBridge.dispatch with the app context
 * and a readiness flag, and the result is wrapped in MultiTask. Any exception is posted as a
 * NativeErrorReporter instead.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

public final class AssistantWorkTask implements Runnable {
    public final ArgumentMap call;
    public final long expectedGeneration;
    public final Map arguments;
    public final boolean syncEnabled;
    public final ChannelReplyResult resultCallback;

    public AssistantWorkTask(ArgumentMap call, long expectedGeneration, Map arguments, boolean syncEnabled, ChannelReplyResult resultCallback) {
        this.call = call;
        this.expectedGeneration = expectedGeneration;
        this.arguments = arguments;
        this.syncEnabled = syncEnabled;
        this.resultCallback = resultCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ArgumentMap call = this.call;
        long expectedGeneration = this.expectedGeneration;
        Map arguments = this.arguments;
        boolean syncEnabled = this.syncEnabled;
        ChannelReplyResult resultCallback = this.resultCallback;
        try {
            // Only these methods change stored state, so only they get the stale-generation check;
            // read-only calls run even after a stop.
            if (ArraySets.of(new String[]{"writeState", "beginAssistantWork", "scheduleAssistantJob", "persistAssistantJobArtifact", "normalizeAssistantJobAudio", "scheduleReminders", "writeMemoryDocuments"}).contains((String) call.method)) {
                JobStore jobStore = AssistantRuntime.jobStore;
                // The generation is read under the store's own lock so it is not read halfway
                // through an update made under that lock.
                synchronized (jobStore) {
                    if (expectedGeneration != jobStore.generation) {
                        throw new IllegalArgumentException("Assistant work was stopped before this queued change began. Review before trying again.");
                    }
                }
            }
            Context context = AssistantRuntime.appContext;
            if (context == null) {
                Equality.requireInitialized("app");
                throw null;
            }
            String method = (String) call.method;
            method.getClass();
            boolean ready = false;
            // Readiness is reported as true only when the caller asked for sync and the runtime is
            // ready; if sync is off, readiness is never queried.
            if (syncEnabled && AssistantRuntime.isReady()) {
                ready = true;
            }
            AssistantRuntime.runOnMain(new MultiTask(resultCallback, 0, AssistantBridge.dispatch(context, method, arguments, ready)));
        } catch (Exception e) {
            // Failures from the generation check, from a null method name or from dispatch all
            // reach the callback here, on the main thread.
            AssistantRuntime.runOnMain(new NativeErrorReporter(resultCallback, e, 0));
        }
    }
}
