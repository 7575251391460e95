/*
 * Reports a JSONException raised while handling a credential request to that request's callback as
 * a CredentialRequestException with ErrorCode(3). Kind 0 forwards the exception message unchanged.
 * Any other kind replaces a null or empty message with "Unknown error". If the request's callback
 * was never set, Equality.throwUninitialized is called with the field name instead.
 */
package unnamed;

import org.json.JSONException;

public final class ErrorCallbackRunnable implements Runnable {

    /**
     * Selects how the message is handled: 0 passes it as-is, any other value substitutes a
     * default.
     */
    public final int kind;
    public final CredentialRequest request;
    public final JSONException exception;

    public ErrorCallbackRunnable(CredentialRequest request, JSONException exception, int kind) {
        this.kind = kind;
        this.request = request;
        this.exception = exception;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        JSONException exception = this.exception;
        CredentialRequest request = this.request;
        switch (kind) {
            case 0 -> {
                ResultListener resultListener = request.callback;
                if (resultListener != null) {
                    // getMessage may be null, and this branch forwards it without substitution.
                    resultListener.onFailure(new CredentialRequestException(new ErrorCode(3), exception.getMessage()));
                    return;
                } else {
                    Equality.throwUninitialized("callback");
                    throw null;
                }
            }
            default -> {
                ResultListener resultListener2 = request.callback;
                if (resultListener2 != null) {
                    String errMessage = exception.getMessage();
                    // For example, an exception with message "" yields "Unknown error", while "bad
                    // key" is passed through.
                    if (errMessage == null || errMessage.length() <= 0) {
                        resultListener2.onFailure(new CredentialRequestException(new ErrorCode(3), "Unknown error"));
                        return;
                    } else {
                        resultListener2.onFailure(new CredentialRequestException(new ErrorCode(3), errMessage));
                        return;
                    }
                } else {
                    Equality.throwUninitialized("callback");
                    throw null;
                }
            }
        }
    }
}
