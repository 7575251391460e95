/*
 * Static initialization builds a StackTraceElement for a "_COROUTINE." class named after bp0's
 * simple name, with the file and line of this block's own frame. It then looks up the canonical
 * names of BaseContinuationImpl and of this class. Each lookup is wrapped so that a thrown error
 * becomes a ResultFailure rather than failing class loading, and the constant a is set to 0.
 */
package unnamed;

public abstract class StackTraceRecovery {
   public static final int a;

   static {
      a = 0;
      Throwable probe = new Exception();
      String simpleName = bp0.class.getSimpleName();
      StackTraceElement element = probe.getStackTrace()[0];
      new StackTraceElement("_COROUTINE.".concat(simpleName), "_", element.getFileName(), element.getLineNumber());
      Object baseName;
      try {
         baseName = BaseContinuationImpl.class.getCanonicalName();
      } catch (Throwable e) {
         baseName = new ResultFailure(e);
      }

      // When ResultExceptionLookup.a gives a non-null value for the lookup result, the fixed Kotlin class name is
      // used instead.
      String baseContinuationName = (String) (ResultExceptionLookup.a(baseName) != null ? "kotlin.coroutines.jvm.internal.BaseContinuationImpl"
            : baseName);
      Object recoveryName;
      try {
         recoveryName = StackTraceRecovery.class.getCanonicalName();
      } catch (Throwable e) {
         recoveryName = new ResultFailure(e);
      }

      String stackTraceRecoveryName = (String) (ResultExceptionLookup.a(recoveryName) != null ? "kotlinx.coroutines.internal.StackTraceRecoveryKt"
            : recoveryName);
   }
}
