/*
 * Runnable whose kind picks one of three jobs. Kind 0 ends a media viewer load and shows its
 * error. Kind 1 runs a notification action on the update download service and then stops it. Other
 * kinds hand the payload to a result poster's sink. For kind 0, startId serves as the load
 * generation.
 */
package unnamed;

import android.app.NotificationManager;
import android.app.Service;

import com.belnolia.belnolia_crm.CrmMediaViewerActivity;
import com.belnolia.belnolia_crm.CrmUpdateDownloadService;

public final class UiTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int startId;
    public final Object payload;

    public UiTask(int startId, int kind, Object target, Object payload)
    {
        this.kind = kind;
        this.target = target;
        this.startId = startId;
        this.payload = payload;
    }

    @Override
    public final void run() {

        switch (this.kind)
        {
            case 0:
                CrmMediaViewerActivity activity = (CrmMediaViewerActivity)target;
                Throwable error = (Throwable)payload;
                int generation = startId;

                activity.loading = false;
                // An error from an older load, or for a finishing activity, is dropped, though
                // loading is still cleared.
                if (generation == activity.generation && !activity.isFinishing()) {

                    activity.showError(error);
                }
                return;
            case 1:
                Service service = (CrmUpdateDownloadService)target;
                NotificationManager manager = (NotificationManager)payload;

                try {
                    ServiceActions.perform(service, new NotificationAction(manager, 1, service));
                } finally {
                    service.stopForeground(1); // 1 = STOP_FOREGROUND_REMOVE
                    service.stopSelf(this.startId);
                }
                return;
            default:
                ((ResultPoster)this.target).sink.deliver(this.startId, this.payload);
        }


    }
}
