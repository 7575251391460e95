package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.belnolia.belnolia_crm.MainActivity;

/**
 * Contacts work that runs once READ_CONTACTS is granted. Kind 1 searches (contactsSearch,
 * BridgeDispatcher operation 0) and kind 2 creates (contactsCreate, operation 1), both in the
 * background. The edit kind (contactsEdit) opens the phone's own contact editor for the linked
 * contact (contactId and contactLookupKey, as search returns them) and answers true; a contact
 * that no longer resolves is refused.
 */
public final class ContactsTask implements Task {
    public final int kind;
    public final ArgumentMap call;
    public final MethodResult result;
    public final MainActivity activity;

    public ContactsTask(int kind, ArgumentMap call, MethodResult result, MainActivity activity) {
        this.kind = kind;
        this.call = call;
        this.result = result;
        this.activity = activity;
    }

    /** The edit kind. */
    public ContactsTask(ArgumentMap call, MethodResult result, MainActivity activity) {
        this(3, call, result, activity);
    }

    @Override
    public final Object run() {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 1:
                MainActivity.runInBackground(activity, this.result, new BridgeDispatcher(activity, this.call, 0));
                return Unit.INSTANCE;
            case 2:
                MainActivity.runInBackground(activity, this.result, new BridgeDispatcher(activity, this.call, 1));
                return Unit.INSTANCE;
            default: {
                String lookupKey = MainActivity.argOrDefault(this.call, "contactLookupKey", "");
                Long contactId = Numbers.parseLongOrNull(MainActivity.argOrDefault(this.call, "contactId", ""));
                Uri contact = lookupKey.isEmpty() || contactId == null ? null
                        : ContactsContract.Contacts.lookupContact(activity.getContentResolver(),
                                ContactsContract.Contacts.getLookupUri(contactId, lookupKey));
                if (contact == null) {
                    throw new IllegalArgumentException("This phone contact is no longer available. Refresh linked contacts.");
                }
                activity.startActivity(new Intent(Intent.ACTION_EDIT)
                        .setDataAndType(contact, ContactsContract.Contacts.CONTENT_ITEM_TYPE)
                        .putExtra("finishActivityOnSaveCompleted", true));
                this.result.success(Boolean.TRUE);
                return Unit.INSTANCE;
            }
        }
    }
}
