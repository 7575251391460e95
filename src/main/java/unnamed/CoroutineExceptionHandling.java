package unnamed;

/** kotlinx handleCoroutineException under another name; calls UncaughtHandling.handle. */
public final class CoroutineExceptionHandling {

    public static void h(CoroutineContextBase context, Throwable exception) {
        UncaughtHandling.handle(context, exception);
    }
}
