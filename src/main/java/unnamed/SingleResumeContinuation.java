/*
 * Continuation wrapper whose atomic decision field, 0 at the start, decides what a delivered
 * result does; onNext forwards to onError.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class SingleResumeContinuation extends ForwardingObserver {
	   public static final AtomicIntegerFieldUpdater decisionUpdater = AtomicIntegerFieldUpdater.newUpdater(SingleResumeContinuation.class, "_decision$volatile");
	   private volatile int _decision$volatile;

	   public SingleResumeContinuation(JobOwner delegate, ContinuationImpl context) {
	      super(delegate, context);
	   }

	   @Override
	   public final void onNext(Object value) {
	      onError(value);
	   }

	   @Override
	   public final void onError(Object result) {
	      AtomicIntegerFieldUpdater updater;
	      // With decision 0 the loop only swaps it to 2 and returns without resuming; a failed
	      // swap means the value changed meanwhile, so it is read again.
	      do {
	         updater = decisionUpdater;
	         int decision = updater.get(this);
	         // Decision 1 resumes the intercepted target with the recovered result; any other
	         // nonzero value is reported as "Already resumed".
	         if (decision != 0) {
	            if (decision == 1) {
	               FileCleaner.resumeWith(AppHelpers.intercepted(target), Equality.recoverResult(result));
	               return;
	            }
	            CheckFailures.error("Already resumed");
	            return;
	         }
	      } while (!updater.compareAndSet(this, 0, 2));
	   }
	}
