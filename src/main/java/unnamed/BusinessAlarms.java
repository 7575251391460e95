package unnamed;

import android.content.Context;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

/**
 * Alarms that belong to one business while BusinessResetter resets it: follow-up and personal
 * reminders (reminders.bin) and approved scheduled sends (the outbox).
 */
public final class BusinessAlarms {
    public static final BusinessAlarms INSTANCE = new BusinessAlarms();

    private BusinessAlarms() {
    }

    /**
     * Runs before any data is touched. Drops the business's reminders with their alarms and
     * notifications, and its outbox records with their alarms. Throws, so the reset stops, while a
     * provider send of the business is still running.
     */
    public void cancel(Context context, String businessId) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        DeliveryOutbox.instance.removeWorkspaceData(context, businessId);
        FollowUpReminders.KIND_8.clearWorkspaceData(context, businessId);
    }

    /**
     * Runs once the reset records are saved. Reminders scheduled for the business while the reset
     * ran were based on the old records and are dropped again; the remaining reminders get their
     * alarms back. Outbox recovery checks every queued send against the data as it is now, so a
     * send approved for the old records is cancelled and the others are armed again.
     */
    public void restore(Context context, String businessId) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        FollowUpReminders reminders = FollowUpReminders.KIND_8;
        synchronized (reminders) {
            reminders.clearWorkspaceData(context, businessId);
            FollowUpReminders.notifyDueReminders(context, FollowUpReminders.loadReminders(context));
        }
        DeliveryOutbox.instance.recoverInterruptedSends(context);
    }
}
