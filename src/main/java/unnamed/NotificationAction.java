package unnamed;

import android.app.NotificationManager;
import android.app.Service;

import com.belnolia.belnolia_crm.CrmUpdateDownloadService;

/**
 * A progress callback of a running service. Kind 1, the update download: shows percent (0 for an
 * indeterminate bar, 1 to 100) in CrmUpdateDownloadService's notification 8401.
 */
public final class NotificationAction {
    public final NotificationManager manager;
    public final int kind;
    public final Service service;

    public NotificationAction(NotificationManager manager, int kind, Service service) {
        this.manager = manager;
        this.kind = kind;
        this.service = service;
    }

    public final void progress(int percent) {
        manager.notify(8401, CrmUpdateDownloadService.buildNotification((CrmUpdateDownloadService) service, percent));
    }
}
