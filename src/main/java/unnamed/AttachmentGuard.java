package unnamed;

import android.content.Intent;

import com.belnolia.belnolia_crm.MainActivity;

/**
 * Last step of a tagged file selection: once the live call's focus session has been opened (or has
 * failed), complete launches the picker, or answers the failure and clears the pending chooser.
 */
public final class AttachmentGuard implements FrameHandler {
    public final MainActivity activity;
    public final MethodResult result;
    public final Intent intent;
    public final String clip;

    public AttachmentGuard(MainActivity activity, MethodResult result, Intent intent, String clip) {
        this.activity = activity;
        this.result = result;
        this.intent = intent;
        this.clip = clip;
    }

    /** failure is null to launch the picker, or the Exception that abandoned it. */
    public final Object complete(Object failure) {
        MainActivity.launchFilePicker(activity, result, intent, clip, (Exception) failure);
        return null;
    }

    @Override
    public final Object invoke(Object failure) {
        return complete(failure);
    }
}
