/*
 * Lets a CancelCheck be passed wherever a Runnable is expected; each run calls the check's invoke
 * once.
 */
package unnamed;

public final class CallbackRunnable implements Runnable {
    public final int variant;
    public final CancelCheck val$callback;

    public CallbackRunnable(CancelCheck cancelCheck, int i) {
        this.variant = i;
        this.val$callback = cancelCheck;
    }

    @Override
    public final void run() {
        int i = this.variant;
        CancelCheck cancelCheck = this.val$callback;
        // The variant 0 branch and the default branch both call invoke, so the variant value does
        // not change behaviour.
        switch (i) {
            case 0:
                cancelCheck.invoke();
                return;
            default:
                cancelCheck.invoke();
                return;
        }
    }
}
