/*
 * Reads the Android contacts provider: it lists accounts that can take new contacts, loads contact
 * details by raw contact id, rechecks saved picks, searches by text or phone digits, and builds
 * insert operations for contact data rows. queryContactDetails is the shared core. searchContacts
 * and refreshContacts gather raw contact ids and pass them to it. It joins RawContacts, Contacts
 * and Data rows into one string map per raw contact, using fixed keys such as contactRawId,
 * contactLookupKey, name, phone and company, and refreshContacts reads those same keys back from
 * its input. Input over a limit is reported through Dialogs.reportError and answered with null.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.belnolia.belnolia_crm.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ContactsHelper {
    /**
     * Four MIME types, in the order name, phone, email, organization. Queries pair this list with
     * an IN (?,?,?,?) clause, so its size must stay four unless those clauses change with it.
     */
    public static final List contactMimeTypes = ArrayUtils.asList(new String[]{"vnd.android.cursor.item/name", "vnd.android.cursor.item/phone_v2", "vnd.android.cursor.item/email_v2", "vnd.android.cursor.item/organization"});

    /**
     * Builds the account choices for a new contact: a local entry first, then each account whose
     * type belongs to a contacts sync adapter that supports uploading. Each choice is a map with
     * name, type, label and local keys.
     */
    public static ArrayList getContactAccounts(Context context) throws IOException {
        SyncAdapterType[] syncAdapterTypes = ContentResolver.getSyncAdapterTypes();
        ArrayList opsTransactional = new ArrayList();
        for (SyncAdapterType syncAdapterType : syncAdapterTypes) {
            // Only adapters for the contacts authority that accept uploads count, so read-only
            // account types never enter nRetry.
            if (Equality.areEqual(syncAdapterType.authority, "com.android.contacts") && syncAdapterType.supportsUploading()) {
                opsTransactional.add(syncAdapterType);
            }
        }
        ArrayList arrayList = new ArrayList(CollectionUtils.collectionSizeOrDefault(opsTransactional));
        Iterator it = opsTransactional.iterator();
        while (it.hasNext()) {
            arrayList.add(((SyncAdapterType) it.next()).accountType);
        }
        Set nRetry = ListUtils.toSet(arrayList);
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = ContactsContract.RawContacts.CONTENT_URI;
        String[] strArr = {"account_name", "account_type"};
        // Finds accounts that already hold undeleted, writable raw contacts, whether or not
        // AccountManager lists them below.
        Cursor query = contentResolver.query(uri, strArr, "deleted=0 AND raw_contact_is_read_only=0", null, null);
        if (query != null) {
            try {
                while (query.moveToNext()) {
                    String string = query.getString(0);
                    if (string == null) {
                        string = "";
                    }
                    String string2 = query.getString(1);
                    String str = string2 != null ? string2 : "";
                    // Rows with an empty or null account name are skipped, as are account types
                    // outside the writable set.
                    if (string.length() > 0 && nRetry.contains(str)) {
                        linkedHashSet.add(new Pair(string, str));
                    }
                }
            } catch (Throwable th2) {
                // On an error the cursor is closed through closeFinally and the error propagates;
                // on success it is closed after the loop.
                try {
                    throw th2;
                } finally {
                    MapUtils.closeFinally(query, th2);
                }
            }
            query.close();
        }
        try {
            // AccountManager may refuse without the accounts permission. The SecurityException is
            // swallowed so the accounts found through the cursor are still returned.
            for (Account account : AccountManager.get(context).getAccounts()) {
                if (nRetry.contains(account.type)) {
                    linkedHashSet.add(new Pair(account.name, account.type));
                }
            }
        } catch (SecurityException unused) {
        }
        // The local entry has an empty name and type and local set to true, and it is always first
        // in the result.
        Pair[] pairArr = new Pair[4];
        pairArr[0] = new Pair("name", "");
        pairArr[1] = new Pair("type", "");
        pairArr[2] = new Pair("label", "This phone only");
        pairArr[3] = new Pair("local", Boolean.TRUE);
        List listOf = ArrayUtils.singletonList(MapUtils.mapOf(pairArr));
        Iterable sortedAccounts = ListUtils.sortedWith(linkedHashSet, new Comparators(9));
        ArrayList arrayList2 = new ArrayList(CollectionUtils.collectionSizeOrDefault(sortedAccounts));
        Iterator it2 = sortedAccounts.iterator();
        while (it2.hasNext()) {
            Pair pair = (Pair) it2.next();
            String str2 = (String) pair.first;
            String str3 = (String) pair.second;
            Pair pair2 = new Pair("name", str2);
            Pair pair3 = new Pair("type", str3);
            Pair[] pairArr2 = new Pair[4];
            pairArr2[0] = pair2;
            pairArr2[1] = pair3;
            // Example: an account named work of type com.google gets the label Google · work; any
            // other type uses the bare name.
            pairArr2[2] = new Pair("label", (Equality.areEqual(str3, "com.google") ? "Google · " : "") + str2);
            pairArr2[3] = new Pair("local", Boolean.FALSE);
            arrayList2.add(MapUtils.mapOf(pairArr2));
        }
        return ListUtils.plus(listOf, arrayList2);
    }

    /**
     * Appends one Data insert to a batch. raw_contact_id is a back reference to result 0 of the
     * batch, so the raw contact insert must be the batch's first operation. After the mimetype,
     * each map entry becomes one column value.
     */
    public static final void addDataOperation(ArrayList arrayList, String str, Map map) {
        ContentProviderOperation.Builder withValueBackReference = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0);
        withValueBackReference.withValue("mimetype", str);
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            withValueBackReference.withValue((String) entry.getKey(), entry.getValue());
        }
        arrayList.add(withValueBackReference.build());
    }

    /**
     * Reads key str from map as trimmed text, and a missing or null value gives "". Example: "
     * Sales " gives "Sales". Text over 4000 characters is reported and null is returned, so
     * callers must check for null; exactly 4000 still passes.
     */
    public static final String getTrimmedValue(String str, Map map) {
        String obj;
        Object obj2 = map.get(str);
        String str2 = null;
        if (obj2 != null && (obj = obj2.toString()) != null) {
            str2 = KotlinTextUtils.trim(obj).toString();
        }
        if (str2 == null) {
            str2 = "";
        }
        if (str2.length() <= 4000) {
            return str2;
        }
        Dialogs.reportError("Contact details are too long.");
        return null;
    }

    /**
     * Returns one map per raw contact, at most i of them, in ascending _id order. It runs three
     * queries: RawContacts for ids and account, Contacts for lookup keys, and Data for name,
     * phone, email, company and job title. A null list means all undeleted raw contacts. Raw
     * contacts without a lookup key are dropped, and empty names get a fallback.
     */
    public static List queryContactDetails(Context context, List list, int i) {
        try {
            Uri uri;
            String str;
            String[] strArr;
            ContentResolver contentResolver = context.getContentResolver();
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            String str6 = "deleted=0";
            if (list != null) {
                // Restricts the query to the given raw contact ids; each id is also passed as a
                // string selection argument.
                str6 = "deleted=0" + TextConcat.concat(" AND _id IN (", ListUtils.joinToString(list, ",", null, null, new JoinTransforms(14), 30), ")");
            }
            String str7 = str6;
            String[] strArr3 = {"_id", "contact_id", "account_name", "account_type"};
            if (list != null) {
                ArrayList arrayList = new ArrayList(CollectionUtils.collectionSizeOrDefault(list));
                for (Object id : list) {
                    // Every element must be a Number; anything else throws ClassCastException.
                    arrayList.add(String.valueOf(((Number) id).longValue()));
                }
                str = "_id ASC";
                uri = ContactsContract.RawContacts.CONTENT_URI;
                strArr = (String[]) arrayList.toArray(new String[0]);
            } else {
                uri = ContactsContract.RawContacts.CONTENT_URI;
                str = "_id ASC";
                strArr = null;
            }
            Cursor query = contentResolver.query(uri, strArr3, str7, strArr, str);
            if (query != null) {
                try {
                    while (true) {
                        // Stops as soon as i raw contacts are held, so an i of 0 yields an empty
                        // list.
                        if (query.moveToNext() && linkedHashMap.size() < i) {
                            long j = query.getLong(0);
                            Pair[] pairArr = new Pair[10];
                            pairArr[0] = new Pair("contactRawId", String.valueOf(j));
                            pairArr[1] = new Pair("contactId", String.valueOf(query.getLong(1)));
                            String string = query.getString(2);
                            pairArr[2] = new Pair("contactAccountName", string == null ? "" : string);
                            String string2 = query.getString(3);
                            pairArr[3] = new Pair("contactAccountType", string2 != null ? string2 : "");
                            // The lookup key and detail fields start as "", which later passes
                            // read as not found yet.
                            pairArr[4] = new Pair("contactLookupKey", "");
                            pairArr[5] = new Pair("name", "");
                            pairArr[6] = new Pair("phone", "");
                            pairArr[7] = new Pair("email", "");
                            pairArr[8] = new Pair("company", "");
                            pairArr[9] = new Pair("jobTitle", "");
                            LinkedHashMap contactFields = new LinkedHashMap(MapUtils.mapCapacity(10));
                            MapUtils.putAll(contactFields, pairArr);
                            linkedHashMap.put(Long.valueOf(j), contactFields);
                        } else {
                            break;
                        }
                    }
                } catch (Throwable th2) {
                    try {
                        throw th2;
                    } finally {
                        MapUtils.closeFinally(query, th2);
                    }
                }
                query.close();
            }
            // With no raw contacts, the Contacts and Data queries are skipped.
            if (linkedHashMap.isEmpty()) {
                return EmptyCollections.list;
            }
            Collection values = linkedHashMap.values();
            ArrayList arrayList2 = new ArrayList(CollectionUtils.collectionSizeOrDefault(values));
            Iterator it = values.iterator();
            while (it.hasNext()) {
                arrayList2.add(String.valueOf(((Map) it.next()).get("contactId")));
            }
            // Several raw contacts can share one aggregate contact, so contact ids are
            // deduplicated before the Contacts query.
            Collection contactIds = ListUtils.toList(ListUtils.toMutableSet(arrayList2));
            LinkedHashMap linkedHashMap2 = new LinkedHashMap();
            Cursor query2 = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{"_id", "lookup"}, TextConcat.concat("_id IN (", ListUtils.joinToString(contactIds, ",", null, null, new JoinTransforms(15), 30), ")"), (String[]) contactIds.toArray(new String[0]), null);
            if (query2 != null) {
                try {
                    while (query2.moveToNext()) {
                        String valueOf = String.valueOf(query2.getLong(0));
                        String string3 = query2.getString(1);
                        linkedHashMap2.put(valueOf, string3 != null ? string3 : "");
                    }
                } catch (Throwable th4) {
                    try {
                        throw th4;
                    } finally {
                        MapUtils.closeFinally(query2, th4);
                    }
                }
                query2.close();
            }
            // A contact id with no Contacts row leaves contactLookupKey as "", and that raw
            // contact is dropped further down.
            Iterator it2 = linkedHashMap.values().iterator();
            while (it2.hasNext()) {
                Map map = (Map) it2.next();
                String str8 = (String) linkedHashMap2.get(map.get("contactId"));
                if (str8 == null) {
                    str8 = "";
                }
                map.put("contactLookupKey", str8);
            }
            Uri uri2 = ContactsContract.Data.CONTENT_URI;
            String[] strArr4 = {"raw_contact_id", "mimetype", "data1", "data4"};
            Set keySet = linkedHashMap.keySet();
            // Selection arguments follow placeholder order: the raw ids first, then the four MIME
            // types.
            String dataSelection = TextConcat.concat("raw_contact_id IN (", ListUtils.joinToString(keySet, ",", null, null, new JoinTransforms(16), 30), ") AND mimetype IN (?,?,?,?)");
            Collection keys = linkedHashMap.keySet();
            ArrayList arrayList3 = new ArrayList(CollectionUtils.collectionSizeOrDefault(keys));
            Iterator it3 = keys.iterator();
            while (it3.hasNext()) {
                arrayList3.add(String.valueOf(((Number) it3.next()).longValue()));
            }
            // Super-primary rows come first, then primary rows, then rows by _id, so the first
            // value kept for each field is the preferred one.
            Cursor query3 = contentResolver.query(uri2, strArr4, dataSelection, (String[]) ListUtils.plus(arrayList3, contactMimeTypes).toArray(new String[0]), "is_super_primary DESC, is_primary DESC, _id ASC");
            if (query3 != null) {
                try {
                    while (query3.moveToNext()) {
                        Map map2 = (Map) linkedHashMap.get(Long.valueOf(query3.getLong(0)));
                        // Rows for raw ids not held in the map are ignored.
                        if (map2 == null) {
                            continue;
                        }
                        String string4 = query3.getString(2);
                        if (string4 == null) {
                            string4 = "";
                        }
                        String string5 = query3.getString(1);
                        if (string5 != null) {
                            String str4;
                            if (string5.equals("vnd.android.cursor.item/name")) {
                                str4 = "name";
                            } else if (string5.equals("vnd.android.cursor.item/phone_v2")) {
                                str4 = "phone";
                            } else if (string5.equals("vnd.android.cursor.item/email_v2")) {
                                str4 = "email";
                            } else if (string5.equals("vnd.android.cursor.item/organization")) {
                                str4 = "company";
                            } else {
                                continue;
                            }
                            // Rows are ordered by primacy, so only the first value of each kind is kept
                            if (Equality.areEqual(map2.get(str4), "")) {
                                map2.put(str4, string4);
                            }
                            // For organization rows, data4 is the job title. It is taken from the
                            // first organization row with a non-empty title, because an empty
                            // value leaves the field open for later rows.
                            if (str4.equals("company") && Equality.areEqual(map2.get("jobTitle"), "")) {
                                String string6 = query3.getString(3);
                                if (string6 == null) {
                                    string6 = "";
                                }
                                map2.put("jobTitle", string6);
                            }
                        }
                    }
                } catch (Throwable th7) {
                    try {
                        throw th7;
                    } finally {
                        MapUtils.closeFinally(query3, th7);
                    }
                }
                query3.close();
            }
            Collection values2 = linkedHashMap.values();
            ArrayList arrayList4 = new ArrayList();
            for (Object obj2 : values2) {
                // Keeps only raw contacts whose contact row was found and gave a lookup key.
                if (!Equality.areEqual(((Map) obj2).get("contactLookupKey"), "")) {
                    arrayList4.add(obj2);
                }
            }
            ArrayList arrayList5 = new ArrayList(CollectionUtils.collectionSizeOrDefault(arrayList4));
            Iterator it4 = arrayList4.iterator();
            while (it4.hasNext()) {
                Map map3 = (Map) it4.next();
                // An empty name falls back to the phone, then the email, then the text Unnamed
                // contact. Example: with name and phone empty and email set, the email becomes the
                // name.
                if (Equality.areEqual(map3.get("name"), "")) {
                    Object obj3 = map3.get("phone");
                    if (Equality.areEqual(obj3, "")) {
                        obj3 = null;
                    }
                    if (obj3 == null) {
                        obj3 = map3.get("email");
                        if (Equality.areEqual(obj3, "")) {
                            obj3 = null;
                        }
                        if (obj3 == null) {
                            obj3 = "Unnamed contact";
                        }
                    }
                    map3.put("name", obj3);
                }
                arrayList5.add(map3);
            }
            return arrayList5;
        } catch (Throwable undeclared) {
            // Checked exceptions reach the caller unchanged even though the method declares none.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * contactsRefresh from the activity: the same recheck as refreshContacts.
     */
    public static ArrayList openLinks(MainActivity activity, List links) {
        // Returns null when links holds more than 200 entries.
        return refreshContacts(activity, links);
    }

    /**
     * Rechecks saved contact picks, each a map with contactRawId, contactLookupKey,
     * contactAccountName, contactAccountType and clientId. It returns one map per input entry, in
     * input order: either current details with clientId and status ok, or just clientId with
     * status missing.
     */
    public static ArrayList refreshContacts(Context context, List list) {
        Map map;
        boolean z;
        // Batches over 200 are reported and answered with null, which matches the 200 limit passed
        // to queryContactDetails.
        if (list.size() <= 200) {
            ArrayList arrayList = new ArrayList();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Object obj = ((Map) it.next()).get("contactRawId");
                String str3;
                Long parseLong = null;
                if (obj != null && (str3 = obj.toString()) != null) {
                    // Ids that do not parse are left out of the query, so those entries come back
                    // as missing.
                    parseLong = Numbers.parseLong(str3);
                }
                if (parseLong != null) {
                    arrayList.add(parseLong);
                }
            }
            if (arrayList.isEmpty()) {
                // With no valid ids there is no provider query, and every entry reports missing.
                map = Constants.emptyMap;
            } else {
                Iterable<Map> details = queryContactDetails(context, arrayList, 200);
                int k = MapUtils.mapCapacity(CollectionUtils.collectionSizeOrDefault(details));
                if (k < 16) {
                    k = 16;
                }
                map = new LinkedHashMap(k);
                for (Map map2 : details) {
                    // Keys are the string form of the raw id, which is why lookups below use
                    // rawId.toString(). Example: an input id 42 stored as a Long finds the key
                    // "42".
                    map.put(map2.get("contactRawId"), map2);
                }
            }
            ArrayList arrayList2 = new ArrayList(CollectionUtils.collectionSizeOrDefault(list));
            Iterator it2 = list.iterator();
            while (it2.hasNext()) {
                Map map3 = (Map) it2.next();
                Object rawId = map3.get("contactRawId");
                Map map4 = (Map) map.get(rawId != null ? rawId.toString() : null);
                Object obj3 = map3.get("contactLookupKey");
                String str4 = obj3 != null ? obj3.toString() : null;
                String str5 = str4 != null ? str4 : "";
                // An entry passes this step only if its raw contact was found, its saved lookup
                // key is non-empty, and its saved account name and type both match the current
                // ones. Missing saved values compare as "".
                if (map4 == null || str5.length() <= 0) {
                    z = false;
                } else {
                    Object obj4 = map4.get("contactAccountName");
                    Object obj5 = map3.get("contactAccountName");
                    String str6 = obj5 != null ? obj5.toString() : null;
                    if (str6 == null) {
                        str6 = "";
                    }
                    if (Equality.areEqual(obj4, str6)) {
                        Object obj6 = map4.get("contactAccountType");
                        Object obj7 = map3.get("contactAccountType");
                        String str7 = obj7 != null ? obj7.toString() : null;
                        String str8 = str7 == null ? "" : str7;
                        z = Equality.areEqual(obj6, str8);
                    } else {
                        z = false;
                    }
                }
                // The lookup key must still resolve to the same contact
                if (z) {
                    Uri withAppendedPath = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, str5);
                    Uri lookupContact = ContactsContract.Contacts.lookupContact(context.getContentResolver(), withAppendedPath);
                    if (lookupContact != null) {
                        String valueOf = String.valueOf(ContentUris.parseId(lookupContact));
                        // The resolved contact id is compared, as a string, with the contactId
                        // just read from the provider.
                        z = Equality.areEqual(valueOf, map4.get("contactId"));
                    } else {
                        z = false;
                    }
                }
                if (z) {
                    Pair[] pairArr = new Pair[2];
                    Object obj8 = map3.get("clientId");
                    pairArr[0] = new Pair("clientId", obj8);
                    pairArr[1] = new Pair("status", "ok");
                    // The result is the current details joined with clientId and status ok.
                    map4 = MapUtils.plus(map4, MapUtils.mapOf(pairArr));
                } else {
                    Pair[] pairArr2 = new Pair[2];
                    Object obj9 = map3.get("clientId");
                    pairArr2[0] = new Pair("clientId", obj9);
                    pairArr2[1] = new Pair("status", "missing");
                    // A missing entry carries no contact fields, only clientId and status.
                    map4 = MapUtils.mapOf(pairArr2);
                }
                arrayList2.add(map4);
            }
            return arrayList2;
        }
        Dialogs.reportError("Refresh no more than 200 contacts per batch.");
        return null;
    }

    /**
     * Finds raw contacts whose name, phone, email or organization text contains the query. For
     * number-like queries it also finds phones ending in the query's digits. It then loads their
     * details. An empty query lists all undeleted raw contacts, and results are capped at the
     * limit.
     */
    public static List searchContacts(int i, Context context, String str) throws IOException {
        // The limit is clamped to 1..200, so 0 becomes 1 and 500 becomes 200.
        int limit = RangeUtils.coerceIn(i, 1, 200);
        // The query is trimmed and then cut to its first 200 characters.
        String trimmedQuery = KotlinTextUtils.take(200, KotlinTextUtils.trim(str).toString());
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        ContentResolver contentResolver = context.getContentResolver();
        List list = null;
        if (trimmedQuery.length() > 0) {
            // Escape LIKE wildcards so the query is matched literally
            String s = ReplaceUtils.replace(ReplaceUtils.replace(ReplaceUtils.replace(trimmedQuery, "\\", "\\\\"), "%", "\\%"), "_", "\\_");
            Uri uri = ContactsContract.Data.CONTENT_URI;
            String[] projection = {"raw_contact_id"};
            // The same pattern is used for data1 and data4. Arguments follow the placeholders: the
            // four MIME types, then the two patterns.
            List listOf = ArrayUtils.asList(new String[]{TextConcat.concat("%", s, "%"), TextConcat.concat("%", s, "%")});
            Cursor query = contentResolver.query(uri, projection, "mimetype IN (?,?,?,?) AND (data1 LIKE ? ESCAPE '\\' OR data4 LIKE ? ESCAPE '\\')", (String[]) ListUtils.plus(contactMimeTypes, listOf).toArray(new String[0]), null);
            if (query != null) {
                try {
                    // Collection stops at the limit. LinkedHashSet keeps first-seen order and
                    // drops ids repeated across matching rows.
                    while (query.moveToNext() && linkedHashSet.size() < limit) {
                        linkedHashSet.add(Long.valueOf(query.getLong(0)));
                    }
                } catch (Throwable th2) {
                    try {
                        throw th2;
                    } finally {
                        MapUtils.closeFinally(query, th2);
                    }
                }
                query.close();
            }
            // Phone search only when the query has a digit and nothing but digits and separators
            digitCheck:
            for (int i2 = 0; i2 < trimmedQuery.length(); i2++) {
                // The outer loop only looks for a first digit; the inner loop then checks every
                // character.
                if (Character.isDigit(trimmedQuery.charAt(i2))) {
                    for (int i3 = 0; i3 < trimmedQuery.length(); i3++) {
                        char ch = trimmedQuery.charAt(i3);
                        // Example: 555-1234 qualifies, while 555 ext 1 does not, and its letters
                        // break out before the phone pass.
                        if (!Character.isDigit(ch) && !KotlinTextUtils.containsChar("+-(). /", ch)) {
                            break digitCheck;
                        }
                    }
                    // The phone pass runs only if the text matches left room under the limit.
                    if (linkedHashSet.size() < limit) {
                        String normalizeNumber = PhoneNumberUtils.normalizeNumber(trimmedQuery);
                        StringBuilder sb = new StringBuilder();
                        int length2 = normalizeNumber.length();
                        for (int i4 = 0; i4 < length2; i4++) {
                            char charAt = normalizeNumber.charAt(i4);
                            if (Character.isDigit(charAt)) {
                                sb.append(charAt);
                            }
                        }
                        String sb2 = sb.toString();
                        // Every phone row is read and compared in memory, because the match is on
                        // a digit suffix.
                        Cursor query2 = contentResolver.query(ContactsContract.Data.CONTENT_URI, new String[]{"raw_contact_id", "data1", "data4"}, "mimetype=?", new String[]{"vnd.android.cursor.item/phone_v2"}, null);
                        if (query2 != null) {
                            try {
                                while (query2.moveToNext() && linkedHashSet.size() < limit) {
                                    String string = query2.getString(2);
                                    // Uses data4 when it is non-blank, else data1, else "".
                                    String str4 = (string == null || KotlinTextUtils.isBlank(string)) ? null : string;
                                    if (str4 == null) {
                                        str4 = query2.getString(1);
                                        if (str4 == null) {
                                            str4 = "";
                                        }
                                    }
                                    String normalizeNumber2 = PhoneNumberUtils.normalizeNumber(str4);
                                    StringBuilder sb3 = new StringBuilder();
                                    int length3 = normalizeNumber2.length();
                                    for (int i5 = 0; i5 < length3; i5++) {
                                        char charAt2 = normalizeNumber2.charAt(i5);
                                        if (Character.isDigit(charAt2)) {
                                            sb3.append(charAt2);
                                        }
                                    }
                                    String sb4 = sb3.toString();
                                    // Example: the query 555-1234 gives 5551234, which matches a
                                    // stored +1 415 555 1234 (14155551234). The empty check stops
                                    // an empty digit string from matching every phone.
                                    if (sb2.length() > 0 && KotlinTextUtils.endsWith(sb4, sb2, false)) {
                                        linkedHashSet.add(Long.valueOf(query2.getLong(0)));
                                    }
                                }
                            } catch (Throwable th5) {
                                try {
                                    throw th5;
                                } finally {
                                    MapUtils.closeFinally(query2, th5);
                                }
                            }
                            query2.close();
                        }
                    }
                    // Leaves the outer loop after the first digit, so the phone pass runs at most
                    // once.
                    break;
                }
            }
            // A non-empty query with no hits returns an empty list rather than all contacts.
            if (linkedHashSet.isEmpty()) {
                return EmptyCollections.list;
            }
        }
        // A null list at this point is what makes an empty query return all undeleted raw
        // contacts.
        if (trimmedQuery.length() != 0) {
            list = ListUtils.toList(linkedHashSet);
        }
        // Details are capped at the limit and then sorted before return.
        return ListUtils.sortedWith(queryContactDetails(context, list, limit), new Comparators(10));
    }

    // Rethrows checked exceptions from closing cursors without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
