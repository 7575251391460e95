package unnamed;

/** kotlinx handleCoroutineException under its obfuscated name; calls UncaughtHandling.handle. */
public final class CoroutineExceptionHandling {

    public static void h(CoroutineContextBase context, Throwable exception) {
        UncaughtHandling.handle(context, exception);
    }
}
