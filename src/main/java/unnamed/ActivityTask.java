/*
 * Runs one of eight deferred actions chosen by kind. Each action reads its inputs from the untyped
 * slots first, second and third, so the casts in each case must match what the creator stored
 * there. The actions resolve an audio file, forward a method call over the native channel, and
 * check that the current session still matches a saved scope. Others register a picked document
 * folder as an import source, load a client handoff summary, report permission status, or request
 * a role. Any throwable from a case is rethrown unchanged through sneakyThrow, so checked
 * exceptions leave call without being wrapped.
 */
package unnamed;

import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.belnolia.belnolia_crm.MainActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class ActivityTask implements Task {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public ActivityTask(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Builds a kind 6 task. The activity goes into third and the string into second, which is the
     * order case 6 reads them back.
     */
    public ActivityTask(ChannelReplyResult resultCallback3, MainActivity mainActivity, String str) {
        this.kind = 6;
        this.first = resultCallback3;
        this.third = mainActivity;
        this.second = str;
    }

    @Override
    public final Object call() {
        try {
            switch (this.kind) {
                case 0:
                    Context context = (Context) this.first;
                    String str = (String) this.second;
                    String str2 = (String) this.third;
                    AudioPreparer audioPreparer = AudioPreparer.INSTANCE;
                    AudioPreparer.resolveAudioFile(context, str, str2);
                    return UnitObject.a;
                case 1:
                    FrameHandler frameHandler = (FrameHandler) this.first;
                    String str3 = (String) this.second;
                    Map map = (Map) this.third;
                    NativeChannel channel = AssistantRuntime.nativeChannel;
                    // With no channel, the handler gets false at once instead of waiting for a
                    // reply.
                    if (channel == null) {
                        frameHandler.accept(Boolean.FALSE);
                    } else {
                        // One flag is shared between the reply object and the failure path below,
                        // so both paths see the same state.
                        AtomicBoolean atomicBoolean2 = new AtomicBoolean(false);
                        try {
                            channel.invokeMethod(str3, map, new ChannelReplyResult(atomicBoolean2, frameHandler));
                        } catch (Exception unused) {
                            AssistantRuntime.runOnce(atomicBoolean2, frameHandler, false);
                        }
                    }
                    return UnitObject.a;
                case 2:
                    SharedIntentHandler sharedIntentHandler = (SharedIntentHandler) this.first;
                    Map map2 = (Map) this.second;
                    Offer offer = (Offer) this.third;
                    Object obj = AttachmentImports.lock;
                    // Succeeds only when the session read from the map equals the offer's scope.
                    // Otherwise the mismatch is reported by the call below, and the return null
                    // after it is reached only if that call returns.
                    if (AttachmentImports.readSession(sharedIntentHandler.context, map2).equals(offer.scope)) {
                        return UnitObject.a;
                    }
                    MethodCallHandler.throwIllegalArgumentMessage("The account or business changed. Share the recording again.");
                    return null;
                case 3:
                    MainActivity mainActivity = (MainActivity) this.first;
                    FileSelectionScope scope3 = (FileSelectionScope) this.second;
                    Intent intent = (Intent) this.third;
                    int i = MainActivity.initMarker;
                    ObjectPair pair = new ObjectPair("cancelled", Boolean.FALSE);
                    Object obj2 = AttachmentImports.lock;
                    Uri data = intent.getData();
                    // getClass makes a missing URI fail here with a NullPointerException, before
                    // any other work.
                    data.getClass();
                    int flags = intent.getFlags();
                    // The session is checked before any I/O, again under the lock, and once more
                    // just before writing, because the account can change while the folder is
                    // being queried.
                    AttachmentImports.verifySession(mainActivity, scope3);
                    // Only a content-scheme tree URI whose intent has flag bit 1 set is accepted;
                    // a single-document content URI, for example, fails the tree check.
                    if (!Equality.areEqual(data.getScheme(), "content") || !DocumentsContract.isTreeUri(data) || (flags & 1) == 0) {
                        MethodCallHandler.throwIllegalArgumentMessage("Choose a readable folder.");
                        return null;
                    }
                    // Queries the tree's root document for its display name (column 0) and MIME
                    // type (column 1).
                    Cursor query = mainActivity.getContentResolver().query(DocumentsContract.buildDocumentUriUsingTree(data, DocumentsContract.getTreeDocumentId(data)), new String[]{"_display_name", "mime_type"}, null, null, null);
                    if (query == null) {
                        CheckFailures.error("This folder is unavailable.");
                        return null;
                    }
                    String folderName;
                    try {
                        // An empty cursor or a non-directory MIME type is rejected. The cursor is
                        // closed through closeFinally before the failure is rethrown.
                        if (!query.moveToFirst() || !Equality.areEqual(query.getString(1), "vnd.android.document/directory")) {
                            throw new IllegalArgumentException("Choose a folder.");
                        }
                        String string = query.getString(0);
                        // A null display name falls back to a default label before it is
                        // sanitized.
                        folderName = AttachmentImports.sanitizeFileName(string != null ? string : "Selected folder");
                    } catch (Throwable th) {
                        MapUtils.closeFinally(query, th);
                        throw th;
                    }
                    query.close();
                    Map source;
                    // Reading, checking limits and writing all happen under one lock, so two picks
                    // using this lock cannot interleave between reading and writing the state.
                    synchronized (AttachmentImports.lock) {
                        AttachmentImports.verifySession(mainActivity, scope3);
                        JSONObject state = AttachmentImports.readState(mainActivity);
                        ArrayList sources = AttachmentImports.objectList("sources", state);
                        JSONObject existing = null;
                        for (Object item : sources) {
                            JSONObject candidate = (JSONObject) item;
                            // A source matches when it belongs to this scope and stores the same
                            // URI string, so picking the same folder twice reuses that entry
                            // instead of adding a new one.
                            if (AttachmentImports.belongsTo(candidate, scope3) && Equality.areEqual(candidate.optString("uri"), data.toString())) {
                                existing = candidate;
                                break;
                            }
                        }
                        if (existing == null) {
                            // At most 100 folders overall and 16 per scope.
                            boolean canAdd = false;
                            // With 100 stored sources nothing can be added. With 40 stored and 16
                            // of them in this scope, the per-scope check fails. Re-picking an
                            // existing folder skips both limits.
                            if (sources.size() < 100) {
                                int count = 0;
                                for (Object item : sources) {
                                    if (AttachmentImports.belongsTo((JSONObject) item, scope3)) {
                                        count++;
                                    }
                                }
                                canAdd = count < 16;
                            }
                            if (!canAdd) {
                                throw new IllegalArgumentException("Remove an unused folder before adding another.");
                            }
                        }
                        // Records whether a persisted grant already existed, so that a later
                        // failure releases only a grant this attempt took.
                        boolean alreadyGranted = AttachmentImports.hasPersistedPermission(mainActivity, data);
                        if (!alreadyGranted) {
                            mainActivity.getContentResolver().takePersistableUriPermission(data, 1);
                        }
                        try {
                            // One more session check after taking the permission; a change found
                            // here lands in the catch and undoes the new grant.
                            AttachmentImports.verifySession(mainActivity, scope3);
                            if (existing != null) {
                                source = MapUtils.mapOf(new ObjectPair("id", existing.getString("id")), new ObjectPair("name", existing.getString("name")));
                            } else {
                                // A new source gets a random UUID plus the scope's identity and
                                // workspace, the URI and the sanitized name, and then the whole
                                // state is written back.
                                JSONObject added = new JSONObject().put("id", UUID.randomUUID().toString()).put("identity", scope3.identity).put("workspace", scope3.workspace).put("uri", data.toString()).put("name", folderName);
                                state.getJSONArray("sources").put(added);
                                AttachmentImports.writeState(mainActivity, state);
                                source = MapUtils.mapOf(new ObjectPair("id", added.getString("id")), new ObjectPair("name", folderName));
                            }
                        } catch (Exception e) {
                            // Give back a permission that was only taken for this attempt.
                            if (!alreadyGranted) {
                                try {
                                    mainActivity.getContentResolver().releasePersistableUriPermission(data, 1);
                                } catch (Throwable ignored) {
                                }
                            }
                            throw e;
                        }
                    }
                    // The reply pairs cancelled=false with the source's id and name.
                    return MapUtils.mapOf(pair, new ObjectPair("source", source));
                case 4:
                    MainActivity mainActivity2 = (MainActivity) this.first;
                    Map map3 = (Map) this.second;
                    FileSelectionScope scope32 = (FileSelectionScope) this.third;
                    int i2 = MainActivity.initMarker;
                    Object obj3 = AttachmentImports.lock;
                    // Same session check as kind 2, but read through the activity and compared
                    // with a file-selection scope.
                    if (AttachmentImports.readSession(mainActivity2, map3).equals(scope32)) {
                        return UnitObject.a;
                    }
                    MethodCallHandler.throwIllegalArgumentMessage("The account or business changed. Choose the recording again.");
                    return null;
                case 5:
                    MainActivity mainActivity3 = (MainActivity) this.first;
                    String str4 = (String) this.second;
                    String str5 = (String) this.third;
                    int i3 = MainActivity.initMarker;
                    ExecutorService executorService = CustomerHandoffNotifier.executor;
                    Context applicationContext = mainActivity3.getApplicationContext();
                    // The getClass calls act as null checks on the context and the third string
                    // before loading.
                    applicationContext.getClass();
                    str5.getClass();
                    ClientAccessScope loadClientHandoffSession = CustomerHandoffNotifier.loadClientHandoffSession(applicationContext, str4, str5);
                    // When no session is stored, the task yields null instead of a summary.
                    if (loadClientHandoffSession == null) {
                        return null;
                    }
                    return CustomerHandoffNotifier.buildHandoffSummary(applicationContext, loadClientHandoffSession, str5);
                case 6:
                    MainActivity.reportPermissionStatus((ChannelReplyResult) this.first, (MainActivity) this.third, (String) this.second);
                    return UnitObject.a;
                default:
                    RoleManager roleManager = (RoleManager) this.first;
                    ChannelReplyResult resultCallback3 = (ChannelReplyResult) this.second;
                    MainActivity mainActivity4 = (MainActivity) this.third;
                    int i4 = MainActivity.initMarker;
                    // If the role is already held, the result succeeds with null at once.
                    // Otherwise the role request intent is launched through startFileSelection
                    // with a pending callback bound to the same result.
                    if (RoleRequests.isRoleHeld(roleManager)) {
                        resultCallback3.success((Object) null);
                    } else {
                        Intent requestIntent = RoleRequests.createRequestIntent(roleManager);
                        requestIntent.getClass();
                        mainActivity4.startFileSelection(requestIntent, resultCallback3, false, new PendingCallback(resultCallback3, 1));
                    }
                    return UnitObject.a;
            }
        } catch (Throwable th) {
            // sneakyThrow never returns normally; the throw keyword is here only because the
            // statement must end the method.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates as it is.
        throw (T) thrown;
    }
}
