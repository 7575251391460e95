/*
 * Implements several unrelated callbacks in one FrameHandler, chosen by kind, with context,
 * payload and callback fields whose types depend on that kind. Kind 0 opens a reminder from a
 * caller card and tears the card down. Kind 1 verifies a folder permission grant. Kind 2 handles
 * XML tags while text blocks are collected. Kind 3 throttles backup-owner checks. Any other kind
 * records an account's binding in a preferences store. handle receives the per-call argument, and
 * any Throwable is rethrown unchanged.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class MultiActionTask implements FrameHandler {

    public final int kind;
    public final Object context;
    public final Object payload;
    public final Object callback;

    /**
     * Builds the account-binding task (kind 4). Context holds the account key, payload holds the
     * binding name compared with the current binding, and callback holds the key of the set the
     * account is added to.
     */
    public MultiActionTask(AccountBindingStore companion, String tabId, String prefName, StoredPreferenceKey prefKey) {
        this.kind = 4;
        this.context = tabId;
        this.payload = prefName;
        this.callback = prefKey;
    }

    public MultiActionTask(int kind, Object context, Object payload, Object callback) {
        this.kind = kind;
        this.context = context;
        this.payload = payload;
        this.callback = callback;
    }

    /**
     * Takes payload before context, the reverse of the general constructor's order.
     */
    public MultiActionTask(Serializable payload, Context context, Object callback, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.context = context;
        this.callback = callback;
    }

    /**
     * A progress step of a backup export or restore (kind 3): true checks the backup owner now,
     * false only once 750 ms have passed since the last check.
     */
    public final void report(Boolean force) {
        handle(force);
    }

    @Override
    public final Object handle(Object mutablePrefs) {
        try {
            int kind = this.kind;
            UnitObject unit = UnitObject.a;
            Object callbackValue = this.callback;
            Object payloadValue = this.payload;
            Object contextValue = this.context;
            switch (kind) {
                // Argument true sends the reminder's open intent, or shows a toast if sending
                // fails, and then tears the card down; false does nothing.
                case 0 -> {
                    Context context = (Context) contextValue;
                    JSONObject meta = (JSONObject) payloadValue;
                    OverlayState view = (OverlayState) callbackValue;
                    if (((Boolean) mutablePrefs).booleanValue()) {
                        try {
                            String remId = meta.getString("id");
                            remId.getClass();
                            FollowUpReminders.buildDefaultOpenIntent(context, remId, null, null, 28).send();
                        } catch (Exception ignored) {
                            // Duration 1 is Toast.LENGTH_LONG.
                            Toast.makeText(context, "Open Maple Desk from your home screen.", 1).show();
                        }
                        OverlayState current = CallerCardController.activeCard;
                        CallerCardController.teardown(view);
                    }
                    return unit;
                }
                // The argument is a tree Uri, mapped through folderGrants to a (folderId, grant
                // Uri) pair.
                case 1 -> {
                    LinkedHashMap folderGrants = (LinkedHashMap) payloadValue;
                    Context context = (Context) contextValue;
                    StorageScope fail = (StorageScope) callbackValue;
                    Uri tree = (Uri) mutablePrefs;
                    tree.getClass();
                    ObjectPair grant = (ObjectPair) MapUtils.getValue(folderGrants, tree);
                    String folderId = (String) grant.e;
                    Uri grantUri = (Uri) grant.f;
                    Object storeLock = AttachmentImports.lock;
                    // Both conditions must hold: the stored grant's "uri" must equal this grant
                    // Uri, and the permission must still be persisted.
                    if (!Equality.areEqual(AttachmentImports.findFolderGrant(context, fail, folderId).getString("uri"), grantUri.toString()) || !AttachmentImports.hasPersistedPermission(context, grantUri)) {
                        throw new SecurityException("The folder permission changed.");
                    }
                    return unit;
                }
                // The argument is a tag name. For example, "t" clears the flag and "si" appends
                // the builder's current text as one block; other tags change nothing.
                case 2 -> {
                    BooleanHolder iv = (BooleanHolder) contextValue;
                    ArrayList textBlocks = (ArrayList) payloadValue;
                    ObjectBox writer = (ObjectBox) callbackValue;
                    String tag = (String) mutablePrefs;
                    tag.getClass();
                    switch (tag) {
                        case "t" -> iv.value = false;
                    }
                    switch (tag) {
                        case "si" -> textBlocks.add(((StringBuilder) writer.value).toString());
                    }
                    return unit;
                }
                case 3 -> {
                    MessageChannel deadlineBox = (MessageChannel) payloadValue;
                    Context context = (Context) contextValue;
                    BackupScope owner = (BackupScope) callbackValue;
                    boolean durationMs = (Boolean) mutablePrefs;
                    long clipUri = SystemClock.elapsedRealtime();
                    // Throttled check: for example, a check at 1000 ms sets the deadline to 1750,
                    // so unforced calls before then skip it.
                    if (durationMs || clipUri >= deadlineBox.value) {
                        CloudAccountManager accountManager = CloudAccountManager.kind9;
                        accountManager.verifyBackupOwner(context, owner);
                        deadlineBox.value = clipUri + 750;
                    }
                    return unit;
                }
                // Records accountKey under the binding set named by installHandle. If accountKey
                // is already the last account, it is only moved when its current binding differs.
                // Otherwise it is added as a new entry with a capped count.
                default -> {
                    String accountKey = (String) contextValue;
                    String pendingAuthBinding = (String) payloadValue;
                    StoredPreferenceKey installHandle = (StoredPreferenceKey) callbackValue;
                    DataStorePreferences mutablePrefs2 = (DataStorePreferences) mutablePrefs;

                    StoredPreferenceKey countKey2 = AccountBindingStore.accountCountKey;
                    StoredPreferenceKey lastKeyKey = AccountBindingStore.lastAccountKey;
                    String oldestKey = "";
                    String currentKey = (String) LocalizedText.getOrDefault(mutablePrefs2, lastKeyKey, "");
                    if (currentKey.equals(accountKey)) {
                        StoredPreferenceKey oldEntry = AccountBindingStore.findBindingKey(mutablePrefs2, accountKey);
                        // When the current binding's key name equals pendingAuthBinding, nothing
                        // is written.
                        if (oldEntry != null && !oldEntry.a.equals(pendingAuthBinding)) {
                            StoredPreferenceKey previousBindingKey = AccountBindingStore.findBindingKey(mutablePrefs2, accountKey);
                            if (previousBindingKey != null) {
                                HashSet<String> oldSet = new HashSet((Collection) LocalizedText.getOrDefault(mutablePrefs2, previousBindingKey, new HashSet<String>()));
                                oldSet.remove(accountKey);
                                // A set left empty is removed rather than stored empty.
                                if (oldSet.isEmpty()) {
                                    mutablePrefs2.b();
                                    mutablePrefs2.a.remove(previousBindingKey);
                                } else {
                                    mutablePrefs2.d(previousBindingKey, oldSet);
                                }
                            }

                            HashSet<String> bindingSet = new HashSet((Collection) LocalizedText.getOrDefault(mutablePrefs2, installHandle, new HashSet<String>()));
                            bindingSet.add(accountKey);
                            mutablePrefs2.d(installHandle, bindingSet);
                        }
                    } else {
                        long previousCount = (Long) LocalizedText.getOrDefault(mutablePrefs2, countKey2, 0L);
                        // At the limit, drop the lowest-sorting account from the set that holds it
                        if (previousCount + 1L == 30L) {
                            long trimmedCount = (Long) LocalizedText.getOrDefault(mutablePrefs2, countKey2, 0L);
                            Set whitelist = new HashSet();
                            String oldestAccount = null;
                            // Every Set-valued preference is scanned, and the lexicographically
                            // smallest string found is the account evicted.
                            for (Map.Entry entry : (Set<Map.Entry>) mutablePrefs2.a().entrySet()) {
                                if (entry.getValue() instanceof Set) {
                                    Set value = (Set) entry.getValue();
                                    for (String item : (Set<String>) value) {
                                        // Keeps the smallest string seen so far; on ties, the
                                        // first one found stays.
                                        if (oldestAccount != null && oldestAccount.compareTo(item) <= 0) {
                                            continue;
                                        }
                                        oldestKey = ((StoredPreferenceKey) entry.getKey()).a;
                                        oldestAccount = item;
                                        whitelist = value;
                                    }
                                }
                            }
                            HashSet<String> updatedSet = new HashSet(whitelist);
                            updatedSet.remove(oldestAccount);
                            oldestKey.getClass();
                            StoredPreferenceKey evictionKey = new StoredPreferenceKey(oldestKey);
                            mutablePrefs2.d(evictionKey, updatedSet);
                            previousCount = trimmedCount - 1L;
                            mutablePrefs2.d(countKey2, previousCount);
                        }

                        HashSet<String> lateOwnerSet = new HashSet((Collection) LocalizedText.getOrDefault(mutablePrefs2, installHandle, new HashSet<String>()));

                        lateOwnerSet.add(accountKey);
                        mutablePrefs2.d(installHandle, lateOwnerSet);
                        mutablePrefs2.d(countKey2, previousCount + 1L);
                        // Marks accountKey as the last account, so a repeat call takes the first
                        // branch.
                        mutablePrefs2.d(lastKeyKey, accountKey);
                    }
                    return null;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
