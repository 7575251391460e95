/*
 * Reports a stored exception to a MethodResult under the code native_error and returns the unit.
 * Mode 0 substitutes a fixed sentence when the exception has no message; any other mode passes
 * getMessage through, so the reported message may be null.
 */
package unnamed;

public final class NativeErrorReporter implements CancelCheck {

    public final int mode;

    public final MethodResult result;

    public final Exception error;

    public NativeErrorReporter(MethodResult result, Exception error, int mode) {
        this.mode = mode;
        this.result = result;
        this.error = error;
    }

    @Override
    public final Object run() {
        switch (this.mode) {
            case 0:
                MethodResult target = this.result;
                Throwable cause = this.error;
                String message = cause.getMessage();
                if (message == null) {
                    message = "This assistant operation could not finish.";
                }
                target.report("native_error", message, null);
                return UnitResult.INSTANCE;
            default:
                this.result.report("native_error", this.error.getMessage(), null);
                return UnitResult.INSTANCE;
        }
    }
}
