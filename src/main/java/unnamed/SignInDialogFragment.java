/*
 * Dialog fragment that shows customDialog when one is set and otherwise a single empty AlertDialog
 * built on the host activity; cancels go to cancelListener when it is set.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public class SignInDialogFragment extends BaseDialogFragment {
    public Dialog customDialog;
    public DialogInterface.OnCancelListener cancelListener;
    public AlertDialog alertDialog;

    @Override
    public final Dialog onCreateDialog() {
        Dialog dialog = this.customDialog;
        if (dialog == null) {
            // Without a custom dialog, showsDialog is turned off and the AlertDialog is built once
            // and reused on later calls; with no host, the builder gets a null activity.
            this.showsDialog = false;
            if (this.alertDialog == null) {
                FragmentHost fragmentHost = this.host;
                SignInHubActivity signInHubActivity = fragmentHost == null ? null : fragmentHost.activity;
                Pairs.tooLateToCancelState(signInHubActivity);
                this.alertDialog = new AlertDialog.Builder(signInHubActivity).create();
            }
            return this.alertDialog;
        }
        return dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        DialogInterface.OnCancelListener onCancelListener = this.cancelListener;
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialogInterface);
        }
    }
}
