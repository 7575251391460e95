package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

/** A dialog fragment's dialog and the listener its dismissal is reported to (TaskRunnable kind 3). */
public class DialogTask extends ViewTask {
    public Dialog dialog;
    public DialogInterface.OnDismissListener listener;
}
