/*
 * Forwards a dialog's dismiss event to the owning BaseDialogFragment, passing the fragment's own
 * dialog field rather than the DialogInterface it receives.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final BaseDialogFragment val$dialogFragment;

    public DialogDismissListener(BaseDialogFragment baseDialogFragment) {
        this.val$dialogFragment = baseDialogFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        BaseDialogFragment fragment = this.val$dialogFragment;
        Dialog dialog = fragment.dialog;
        // Nothing is forwarded when the fragment currently has no dialog.
        if (dialog != null) {
            fragment.onDismiss(dialog);
        }
    }
}
