package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.belnolia.belnolia_crm.MainActivity;

/**
 * Watches the phone contacts for the activity. A burst of changes schedules one check: each
 * change moves the activity's scheduled check 1 s later.
 */
public final class ContactsObserver extends ContentObserver {
    public final MainActivity activity;
    public final int kind;

    public ContactsObserver(MainActivity activity, Handler handler, int kind) {
        super(handler);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onChange(boolean selfChange) {
        MainActivity activity = this.activity;
        activity.mainHandler.removeCallbacks(activity.scheduledCheck);
        activity.mainHandler.postDelayed(activity.scheduledCheck, 1000L);
    }
}
