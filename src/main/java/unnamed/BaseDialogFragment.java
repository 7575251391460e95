package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * A fragment shown as a dialog. show creates the dialog with onCreateDialog, routes its cancel to
 * onCancel and its dismissal to onDismiss, and shows it; after dismissal the fragment holds no
 * dialog.
 */
public abstract class BaseDialogFragment extends DialogTask {
    public boolean showsDialog = true;
    public FragmentHost host;

    public BaseDialogFragment() {
        this.listener = new DialogDismissListener(this);
    }

    /** The base dialog is a plain dialog of the host activity. */
    public Dialog onCreateDialog() {
        FragmentHost host = this.host;
        if (host == null) {
            MethodCallHandler.throwFragmentException(this, " not attached to a context.");
        }
        return new Dialog(host.activity);
    }

    public abstract void onCancel(DialogInterface dialogInterface);

    public void onDismiss(DialogInterface dialogInterface) {
        this.dialog = null;
    }

    public void show(FragmentHost host) {
        this.host = host;
        Dialog dialog = onCreateDialog();
        this.dialog = dialog;
        if (dialog != null) {
            dialog.setOnCancelListener(new DialogCancelForwarder(this));
            dialog.setOnDismissListener(this.listener);
            dialog.show();
        }
    }

    public void dismiss() {
        Dialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
