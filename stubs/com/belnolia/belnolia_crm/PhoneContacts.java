// Stands in for the phone's contacts provider (com.android.contacts), with the tables, columns and selections the app uses.
package com.belnolia.belnolia_crm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncAdapterType;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The phone's contacts in an in-memory database: raw contacts with their account, their data rows
 * (mimetype, data1..data4, primacy), and one contact per raw contact whose lookup key is "0r" and
 * the raw contact's id. A query runs the caller's projection, selection and order on what the URI
 * names: raw_contacts, contacts, contacts/lookup/KEY[/ID], data, and data/phones or data/emails
 * (data rows of that kind with their contact_id and display_name, the contact's name row).
 * Inserting a raw contact creates its contact; each change is announced under the authority.
 */
public final class PhoneContacts extends ContentProvider {
    SQLiteDatabase db;

    /** Installs the provider, and the contacts sync adapters for the accounts the device has. */
    public static void install(Context context) {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        info.packageName = "com.android.providers.contacts";
        info.name = PhoneContacts.class.getName();
        PhoneContacts provider = new PhoneContacts();
        provider.attachInfo(context, info);
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, provider);
        offerSyncAdapters(context);
    }

    /**
     * Each account type on the device syncs its contacts both ways, as its account's app does on a
     * phone; call again once accounts are added.
     */
    public static void offerSyncAdapters(Context context) {
        Set<String> types = new LinkedHashSet<>();
        for (Account account : AccountManager.get(context).getAccounts()) types.add(account.type);
        SyncAdapterType[] adapters = new SyncAdapterType[types.size()];
        int i = 0;
        for (String type : types) adapters[i++] = new SyncAdapterType(ContactsContract.AUTHORITY, type, true, true);
        ShadowContentResolver.setSyncAdapterTypes(adapters);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT,"
                + " account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0, raw_contact_is_read_only INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE VIEW data_view AS SELECT data.*, raw_contacts.contact_id AS contact_id,"
                + " (SELECT name.data1 FROM data AS name WHERE name.raw_contact_id = data.raw_contact_id"
                + " AND name.mimetype = '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "') AS display_name"
                + " FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id WHERE raw_contacts.deleted = 0");
        return true;
    }

    /** The database closes when the phone's contacts process ends. */
    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<String> path = uri.getPathSegments();
        String table = path.get(0).equals("data") ? "data_view" : path.get(0);
        if (path.size() > 1 && path.get(0).equals("data")) {
            String kind = path.get(1).equals("phones") ? ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    : ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
            selection = DatabaseUtils.concatenateWhere(selection, "mimetype = ?");
            args = DatabaseUtils.appendSelectionArgs(args, new String[] {kind});
        } else if (path.size() > 2 && path.get(1).equals("lookup")) {
            selection = DatabaseUtils.concatenateWhere(selection, "lookup = ?");
            args = DatabaseUtils.appendSelectionArgs(args, new String[] {path.get(2)});
        }
        return db.query(table, projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        long id = db.insertOrThrow(table, table.equals("raw_contacts") ? "account_name" : null, values);
        if (table.equals("raw_contacts")) {
            ContentValues contact = new ContentValues();
            contact.put("_id", id);
            contact.put("lookup", "0r" + id);
            db.insertOrThrow("contacts", null, contact);
            ContentValues link = new ContentValues();
            link.put("contact_id", id);
            db.update("raw_contacts", link, "_id = ?", new String[] {String.valueOf(id)});
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
