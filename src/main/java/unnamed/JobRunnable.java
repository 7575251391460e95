/*
 * Runs one of four steps chosen by the int kind. Kind 0 emits "assistantJobDue" with the stored
 * "pendingDueJobIds", or calls emitJobsChanged when that fails. Kind 1 posts kind 2 to a
 * main-looper handler 5 to 6 seconds later. Kind 2 runs kind 3 on a new one-thread executor, and
 * kind 3 (any value from 3 up, or below 0) calls RangeAndProfileHelpers.p with a
 * CallerThreadExecutor.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.profileinstaller.ProfileInstallerInitializer;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class JobRunnable implements Runnable {
    public final int $kind;
    public final Context context;

    /**
     * This overload always starts at kind 1, the head of the delayed chain.
     */
    public JobRunnable(ProfileInstallerInitializer initializer, Context context) {
        this.$kind = 1;
        this.context = context;
    }

    public JobRunnable(Context context, int kind) {
        this.$kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        int n = this.$kind;
        Context context = this.context;

        Handler handler;
        switch (n) {
            case 0: {
                AssistantRuntime runtime = AssistantRuntime.instance;

                try {
                    Object pendingValue = AssistantJobStore.instance.readState(context)
                            .get("pendingDueJobIds");

                    Collection jobIds;
                    // A missing or non-list value falls back to SharedEmptyList.e, and an empty
                    // list emits nothing.
                    if (pendingValue instanceof List) {
                        jobIds = (List) pendingValue;

                    } else {
                        jobIds = null;
                    }

                    if (jobIds == null) {
                        jobIds = SharedEmptyList.e;
                    }

                    if (!jobIds.isEmpty()) {
                        Map<String, Object> payload =
                                Collections.singletonMap("jobIds", jobIds);
                        AssistantRuntime.emit2("assistantJobDue", payload);
                    }

                } catch (Exception e) {
                    // Any exception while reading or emitting leads to
                    // AssistantRuntime.emitJobsChanged instead.
                    AssistantRuntime.emitJobsChanged(context);
                }

                return;
            }
            case 1:
                // Start the background step 5 to 6 seconds later.
                handler = Build.VERSION.SDK_INT >= 28
                        ? AsyncHandlerFactory.a(Looper.getMainLooper())
                        : new Handler(Looper.getMainLooper());
                Random random = new Random();
                int randomMillis = 1000;
                // nextInt(1000) gives 0 to 999, so a draw of 437 posts kind 2 after 5437 ms.
                int nextInt = random.nextInt(Math.max(randomMillis, 1));
                handler.postDelayed(new JobRunnable(context, 2), nextInt + 5000);
                return;
            case 2:
                TimeUnit tu = TimeUnit.MILLISECONDS;
                LinkedBlockingQueue<Runnable> linkedBlockingQueue = new LinkedBlockingQueue();
                // With core size 0, the executor still starts one worker because it has none. With
                // keep-alive 0, that worker ends once the queue is empty, so kind 3 runs off the
                // main thread.
                ThreadPoolExecutor ThreadPoolExecutor = new ThreadPoolExecutor(0, 1, 0L, tu,
                        linkedBlockingQueue);
                ThreadPoolExecutor.execute(new JobRunnable(
                        context, 3));
                return;
            default:
                RangeAndProfileHelpers.p(
                        context, new CallerThreadExecutor(),
                        RangeAndProfileHelpers.c, false
                );
                return;
        }
    }
}
