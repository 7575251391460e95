/*
 * A BaseLogHandler built from AppServices that holds a LogSink in its logger field.
 */
package unnamed;

public final class LogErrorHandler extends BaseLogHandler {
   public LogSink logger;

   public LogErrorHandler(AppServices services) {
      super(services);
   }
}
