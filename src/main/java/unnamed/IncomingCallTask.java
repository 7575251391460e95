/*
 * Matches an incoming call's number to a client in the encrypted CRM data and starts the caller
 * card for that client. Under the Sampling.INSTANCE monitor it reads crm.bin, stops when account
 * removal is pending or no client matches, and builds an incoming call draft, saving it only when
 * the workspace is editable. It then queues a handoff task keyed by workspace, client and call
 * time, and posts the card to the main thread. Each outcome, any exception included, leaves a
 * status message and time in CallerCardHelper.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

public final class IncomingCallTask implements Runnable {
    public final long callTime;
    public final Context context;
    public final String phoneNumber;

    public IncomingCallTask(Context context, long j, String str) {
        this.context = context;
        this.callTime = j;
        this.phoneNumber = str;
    }

    @Override
    public final void run() {
        Context context = this.context;
        long j = this.callTime;
        String str = this.phoneNumber;
        try {
            JSONObject createCallDraft;
            // Reading crm.bin and saving the draft happen under one monitor, so other code
            // synchronized on Sampling.INSTANCE cannot run in between.
            synchronized (Sampling.INSTANCE) {
                LocalDataStore localDataStore = LocalDataStore.instance;
                String readCrmData = localDataStore.readEncrypted(context, "crm.bin");
                // A missing crm.bin reads as null and is parsed as an empty object; a missing
                // clients array likewise becomes an empty one.
                JSONObject jSONObject = new JSONObject(readCrmData == null ? "{}" : readCrmData);
                CloudAccountManager cloudAccountManager = CloudAccountManager.MANAGER;
                if (CloudAccountManager.isAccountRemovalPending(cloudAccountManager, jSONObject)) {
                    CallerCardHelper.lastStatusMessage = "Call detected; this business is locked or needs an access check.";
                    CallerCardHelper.lastBlockedTime = System.currentTimeMillis();
                    return;
                }
                JSONArray optJSONArray = jSONObject.optJSONArray("clients");
                if (optJSONArray == null) {
                    optJSONArray = new JSONArray();
                }
                // The country code resolved from the context and the stored data goes into the
                // number match; a null result is reported as no unique match.
                JSONObject findMatchingClient = CallerCardHelper.findMatchingClient(optJSONArray, str, CallerCardHelper.resolveCountryCode(context, jSONObject));
                if (findMatchingClient == null) {
                    CallerCardHelper.lastStatusMessage = "Call detected; no unique client phone-number match. Check the saved country code.";
                    CallerCardHelper.lastBlockedTime = System.currentTimeMillis();
                    return;
                }
                CallerCardHelper.lastStatusMessage = "Incoming phone call matched a client.";
                CallerCardHelper.lastBlockedTime = System.currentTimeMillis();
                createCallDraft = Sampling.createCallDraft("phone", CloudAccountManager.getActiveBusinessId(jSONObject), findMatchingClient);
                createCallDraft.put("callState", "incoming");
                createCallDraft.put("revision", 1);
                if (cloudAccountManager.canEditWorkspace(jSONObject)) {
                    Sampling.saveCallerDraft(context, createCallDraft);
                }
            }
            ExecutorService executorService = CustomerHandoffNotifier.executor;
            String[] parts = new String[3];
            // getString throws when either id is missing from the draft, which ends in the catch
            // below with the generic status message.
            String string = createCallDraft.getString("workspaceId");
            parts[0] = string;
            String string2 = createCallDraft.getString("clientId");
            parts[1] = string2;
            Context applicationContext = context.getApplicationContext();
            parts[2] = String.valueOf(j);
            // The key joins the workspace id, client id and call time with "/", for example
            // "w1/c7/12345", and is stored in CustomerHandoffNotifier.currentAccountId before the
            // task is queued.
            String handoffKey = CustomerHandoffNotifier.currentAccountId = CollectionsExt.joinToString(Lists.of(parts), "/", null, null, null, 62);
            CustomerHandoffNotifier.executor.execute(new DeferredTask2(applicationContext, string, string2, handoffKey, 5));
            new Handler(Looper.getMainLooper()).post(new CardRunnable(1, context, createCallDraft, str));
        } catch (Exception unused) {
            CallerCardHelper.lastStatusMessage = "Call detected, but local client context could not be opened. Open Circles AI and test the caller card.";
            CallerCardHelper.lastBlockedTime = System.currentTimeMillis();
        }
    }
}
