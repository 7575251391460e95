/*
 * Resumes a suspended continuation with this task's current state when the queued task runs. run()
 * gets the continuation from the delegate and enters its context state. It then resumes the
 * continuation with one of three results: a cancellation failure, the exceptional result, or the
 * successful value. It restores the context on both the normal and the throwing path. Subclasses
 * supply the delegate and the state, and may override how a state maps to an exception or a value.
 * Failures inside run() go to the context's uncaught handler: dispatcher exceptions as their
 * cause, anything else wrapped by handleFatalException.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public abstract class DispatchedTask extends QueuedTask {
   /**
    * Only modes 1 and 2 make run() look up the context job before resuming a successful state.
    */
   public int resumeMode;

   public DispatchedTask(int resumeMode) {
      super(0L, false);
      this.resumeMode = resumeMode;
   }

   public abstract Holder getDelegate();

   public void handleCancellation(CancellationException cause) {
   }

   /**
    * Any state other than a FailedState yields null, which run() treats as a successful result.
    */
   public Throwable getExceptionalResult(Object takenState) {
      FailedState failed;
      if(takenState instanceof FailedState) {
         failed = (FailedState)takenState;
      } else {
         failed = null;
      }

      Throwable cause;
      if(failed != null) {
         cause = failed.cause;
      } else {
         cause = null;
      }

      return cause;
   }

   public Object getSuccessfulResult(Object state) {
      return state;
   }

   public abstract Object getStateInternal();

   public final void handleFatalException(Throwable exception) {
      MachineryError error = new MachineryError("Fatal exception in coroutines machinery for " + this + ". Please read KDoc to 'handleFatalException' method and report this incident to maintainers", exception);
      UncaughtHandling.handle(this.getDelegate().getContext(), error);
   }

   public final void run() {
      try {
         // Lets the checked dispatcher exception be caught below.
         if(false) {
            throw (CoroutineDispatcherException)null;
         }

         // The delegate must be a ContinuationWrapper; any other Holder throws ClassCastException,
         // which ends up in handleFatalException.
         ContinuationWrapper wrapper = (ContinuationWrapper)this.getDelegate();
         ContinuationImpl continuation = wrapper.continuation;
         Object countOrElement = wrapper.countOrElement;
         JobOwner context = continuation.getContext();
         Object oldValue = ContextStates.enter(context, countOrElement);
         StateMarker noValue = ContextStates.EMPTY;
         WorkHandle job = null;
         ResumeCompletion completion;
         // A completion is attached only when entering returned a real previous value rather than
         // EMPTY; it later decides whether the context is restored.
         if(oldValue != noValue) {
            completion = FileCleaner.attachCompletion(continuation, context, oldValue);
         } else {
            completion = null;
         }

         try {
            JobOwner resumeContext = continuation.getContext();
            Object state = this.getStateInternal();
            Throwable exception = this.getExceptionalResult(state);
            // The job is consulted only for a successful state, so a failed state is delivered as
            // it is even if the job is cancelled.
            if(exception == null) {
               int mode = this.resumeMode;
               if(mode == 1 || mode == 2) {
                  job = (WorkHandle)resumeContext.get(CloudAccountManager.kind14);
               }
            }

            // An inactive job wins over the state: handleCancellation sees the cause first, then
            // the continuation fails with it.
            if(job != null && !job.isActive()) {
               CancellationException cause = job.getCancellationCause();
               this.handleCancellation(cause);
               continuation.resumeWith(MapUtils.createFailure(cause));
            } else if(exception != null) {
               continuation.resumeWith(new FailureResult(exception));
            } else {
               continuation.resumeWith(this.getSuccessfulResult(state));
            }
         } catch(Throwable error) {
            // The context is restored before rethrowing, so a failing resume does not leave it
            // entered; the rethrow reaches the outer catch blocks.
            if(completion == null || completion.clearContext()) {
               ContextStates.restore(context, oldValue);
            }

            throw error;
         }

         // Restores on the normal path under the same rule: always when there is no completion,
         // otherwise only if clearContext returns true.
         if(completion == null || completion.clearContext()) {
            ContextStates.restore(context, oldValue);
         }
      } catch(CoroutineDispatcherException dispatchError) {
         UncaughtHandling.handle(this.getDelegate().getContext(), dispatchError.cause);
      } catch(Throwable error) {
         this.handleFatalException(error);
      }
   }
}
