/*
 * Cancel listener that passes a cancel on to a BaseDialogFragment's onCancel.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

public final class DialogCancelForwarder implements DialogInterface.OnCancelListener {
    public final BaseDialogFragment fragment;

    public DialogCancelForwarder(BaseDialogFragment baseDialogFragment) {
        this.fragment = baseDialogFragment;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // The fragment receives its own dialog field rather than the DialogInterface passed in,
        // and nothing happens while that field is null.
        BaseDialogFragment baseDialogFragment = this.fragment;
        Dialog dialog = baseDialogFragment.dialog;
        if (dialog != null) {
            baseDialogFragment.onCancel(dialog);
        }
    }
}
