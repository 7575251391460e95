package unnamed;

/** Kotlin Result.Failure under its obfuscated name; the same thing as FailedResult. */
public final class id0 extends FailedResult {

    public id0(Throwable exception) {
        super(exception);
    }
}
