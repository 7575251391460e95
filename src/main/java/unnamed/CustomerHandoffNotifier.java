/*
 * Shows a customer-handoff hint and builds its text from the server. notifyClientHandoff acts only
 * when the account matches currentAccountId and a freshly loaded session still equals the caller's
 * scope. It then reveals the hidden line in a matching caller card or posts a notification, at
 * most once per account within five minutes, tracked in the shared recentNotifications cache.
 * buildHandoffSummary picks a one-line summary from the handoff endpoint. loadSession rebuilds a
 * ClientAccessScope from the encrypted local store and saved cloud credential, and both other
 * methods compare against it.
 */
package unnamed;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.belnolia.belnolia_crm.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CustomerHandoffNotifier {
   /**
    * 300000 ms is five minutes. An account hinted at time t is blocked until more than 300000 ms
    * have passed, so a gap of exactly 300000 still counts as recent.
    */
   private static final long HANDOFF_HINT_REPEAT_WINDOW_MS = 300000L;
   /**
    * The id is fixed, so each posted handoff notification replaces the previous one rather than
    * stacking.
    */
   private static final int NOTIFICATION_ID = 100002;
   /**
    * Holds the account the hints are for. It is volatile so a write from any thread is seen by the
    * next notifyClientHandoff check.
    */
   public static volatile String currentAccountId;
   public static final ExecutorService executor = Executors.newFixedThreadPool(2);
   public static final Handler mainHandler = new Handler(Looper.getMainLooper());
   /**
    * Its entries map is used as a LinkedHashMap from account id to the time in milliseconds when
    * that account was last hinted.
    */
   public static final TimedCache recentNotifications = new TimedCache(6);

   /**
    * Returns quietly when the checks fail, the account was hinted recently, or notifications are
    * not permitted or are disabled. Only the two display paths record the time, so a blocked
    * notification leaves the account free to be tried on a later call.
    */
   public static void notifyClientHandoff(Context context, ClientAccessScope scope, String clientId, String accountId) throws JSONException {
      // loadSession re-reads the stored workspace, credential and client record on every call. If
      // it returns null or a scope unequal to the caller's, nothing is shown.
      if (Equality.areEqual(currentAccountId, accountId) && Equality.areEqual(loadSession(context, scope.workspaceId, clientId), scope)) {
         long currentTime = System.currentTimeMillis();
         TimedCache cache = recentNotifications;
         // Pruning and the duplicate check below work directly on the cache's own map, so removals
         // and puts change shared state.
         LinkedHashMap trackedHints = (LinkedHashMap) cache.entries;

         // Forget hints that are older than the repeat window.
         Iterable entries = trackedHints.entrySet();
         Iterator iterator = entries.iterator();
         while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Object value = entry.getValue();
            // Example: a hint shown at 1,000,000 ms and checked at 1,250,000 ms gives 250,000, so
            // it is kept. Checked at 1,300,001 ms it gives 300,001, so it is removed.
            if (currentTime - ((Number) value).longValue() > HANDOFF_HINT_REPEAT_WINDOW_MS) {
               iterator.remove();
            }
         }

         // An account still in the map after pruning was hinted within the window and gets
         // nothing.
         if (!trackedHints.containsKey(accountId)) {
            String workspaceId = scope.workspaceId;
            // The client popup is the open caller card: its draft (config) names source, workspace and
            // client, visible marks it as being dismissed, and titleView is its hidden handoff line.
            OverlayState activePopup = CallerCardController.activeCard;
            View handoffHint;
            // Prefer the hint inside a matching, visible client popup; otherwise post a notification.
            if (activePopup != null && Equality.areEqual(activePopup.config.optString("source"), "phone")
                  && Equality.areEqual(activePopup.config.optString("workspaceId"), workspaceId)
                  && Equality.areEqual(activePopup.config.optString("clientId"), clientId) && !activePopup.visible
                  && activePopup.container != null
                  && !activePopup.context.getSystemService(KeyguardManager.class).isKeyguardLocked()
                  && !BackupUtils.instance.isLocked(activePopup.context)
                  && (handoffHint = activePopup.titleView) != null) {
               handoffHint.setVisibility(View.VISIBLE);
            } else {
               // Since API 33 posting notifications is a runtime permission. checkSelfPermission
               // returns 0 only when the permission is granted.
               if (Build.VERSION.SDK_INT >= 33
                     && context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
                  // Returning here skips the put below, so the account is not marked as hinted.
                  return;
               }

               NotificationManager nm = context.getSystemService(NotificationManager.class);
               if (!nm.areNotificationsEnabled()) {
                  return;
               }

               // Channels are ensured before building, because the builder posts to a channel id
               // that has to exist.
               FollowUpReminders.createNotificationChannels(context);
               // Visibility -1 is VISIBILITY_SECRET, which hides the notification on a locked
               // screen. It alerts once, clears on tap, expires after 120000 ms (two minutes), and
               // opens the client through buildDefaultOpenIntent with the client and workspace
               // ids.
               Notification notification = new Notification.Builder(context, "belnolia_client_cards_v1")
                     .setSmallIcon(R.drawable.ic_crm_notification)
                     .setContentTitle(Localizer.translate(context, "Team customer history"))
                     .setContentText(Localizer.translate(context, "Open Circles AI for the handoff.")).setVisibility(-1)
                     .setOnlyAlertOnce(true).setAutoCancel(true).setTimeoutAfter(120000L)
                     .setContentIntent(FollowUpReminders.buildDefaultOpenIntent(context, clientId, null, workspaceId, 20)).build();
               nm.notify(NOTIFICATION_ID, notification);
            }

            trackedHints.put(accountId, currentTime);
         }
      }
   }

   /**
    * Returns null when the response is missing or names another user, team or client. It also
    * returns null when the session check fails, no other teammate is found, or the stored session
    * changed during the requests.
    */
   public static String buildHandoffSummary(Context context, ClientAccessScope scope, String clientId) throws JSONException {
      String userId = scope.userId;
      String teamId = scope.teamId;
      String ownerUserId = scope.ownerUserId;
      int clientVersion = scope.clientVersion;
      ApiClient apiClient = new ApiClient(4, scope);
      // Team and client ids are URI-encoded so separators inside them stay within one path
      // segment.
      JSONObject payload = (JSONObject) apiClient.get("teams/" + Uri.encode(teamId) + "/clients/" + Uri.encode(clientId) + "/handoff");
      String summary;
      // Every path that does not break out with a summary falls through to the null assignment at
      // the end of the block.
      resolved: {
         if (payload != null) {
            JSONObject clientPayload = payload.optJSONObject("client");
            if (clientPayload != null) {
               String matchedUserId = payload.optString("userId");
               String matchedTeamId = payload.optString("teamId");
               String matchedClientId = clientPayload.optString("id");
               // A blank local id or any id mismatch rejects the response, so data for a different
               // user, team or client is never summarized.
               if (!StringHelpers.isBlank(userId) && !StringHelpers.isBlank(teamId) && !StringHelpers.isBlank(clientId)
                     && userId.equals(matchedUserId) && teamId.equals(matchedTeamId) && clientId.equals(matchedClientId)) {
                  JSONArray recentActivities = payload.optJSONArray("recent");
                  // Only the first six recent entries are read, and a missing array gives an empty
                  // range. Non-object entries and non-string representative values are skipped.
                  IndexRange recentRange = IntRanges.until(0, Math.min(6, recentActivities != null ? recentActivities.length() : 0));
                  ArrayList<String> recentRepresentatives = new ArrayList<>();
                  Iterator recentIndices = recentRange.iterator();

                  while (true) {
                     IndexRangeIterator indices = (IndexRangeIterator) recentIndices;
                     if (!indices.hasMore) {
                        break;
                     }
                     int index = indices.nextInt();
                     JSONObject activity;
                     Object representative;
                     if (recentActivities != null && (activity = recentActivities.optJSONObject(index)) != null) {
                        representative = activity.opt("representative");
                     } else {
                        representative = null;
                     }
                     String representativeName = representative instanceof String ? (String) representative : null;
                     if (representativeName != null) {
                        recentRepresentatives.add(representativeName);
                     }
                  }

                  Object ownerValue = clientPayload.opt("representative");
                  String ownerName = ownerValue instanceof String ? (String) ownerValue : null;
                  // The version is -1 when the record has none, which fails the greater-than-zero
                  // test below.
                  int matchedClientVersion = clientPayload.optInt("version", -1);
                  // The stored owner is only trusted for the exact record version it was read from.
                  if (ownerUserId == null || matchedClientVersion <= 0 || matchedClientVersion != clientVersion) {
                     // Example: a stored version of 3 against a server version of 4 clears the
                     // owner id, so ownership falls back to comparing names.
                     ownerUserId = null;
                  }

                  sessionCheck: {
                     // Entered when the owner id is unknown or differs from the viewer's, or when
                     // recent activity exists. A viewer-owned client with no recent entries yields
                     // null.
                     if (!Equality.areEqual(ownerUserId, userId) || !recentRepresentatives.isEmpty()) {
                        String viewerName;
                        // The session is fetched only when a viewer name may be needed. When
                        // another user is the known owner and nothing recent exists, the owner id
                        // alone decides.
                        if (ownerUserId == null || ownerUserId.equals(userId) || !recentRepresentatives.isEmpty()) {
                           JSONObject sessionTarget = (JSONObject) apiClient.get("auth/session");
                           if (sessionTarget == null) {
                              break sessionCheck;
                           }
                           JSONObject sessionUser = sessionTarget.optJSONObject("user");
                           if (sessionUser == null || !Equality.areEqual(sessionUser.optString("id"), userId)) {
                              break sessionCheck;
                           }
                           Object nameValue = sessionUser.opt("name");
                           viewerName = nameValue instanceof String ? (String) nameValue : null;
                        } else {
                           viewerName = null;
                        }

                        String normalizedViewerName;
                        if (viewerName == null || (normalizedViewerName = StringHelpers.trim(viewerName).toString()) == null
                              || normalizedViewerName.length() <= 0) {
                           normalizedViewerName = null;
                        }

                        // First recent representative that is known not to be the viewer.
                        FrameHandler normalizer = NameNormalizers.normalizer;
                        // The loop skips empty names and names equal to the viewer's ignoring
                        // case. It keeps skipping while the viewer name is unknown, so without a
                        // viewer name no recent representative is chosen.
                        Iterator representatives = recentRepresentatives.iterator();
                        Object match;
                        String candidate;
                        do {
                           if (!representatives.hasNext()) {
                              match = null;
                              break;
                           }
                           match = normalizer.apply(representatives.next());
                           candidate = (String) match;
                        } while (candidate.length() <= 0 || normalizedViewerName == null || candidate.equalsIgnoreCase(normalizedViewerName));

                        String recentName = (String) match;
                        if (recentName != null) {
                           // Example: recent names Pat and Sales Desk with viewer pat give "Recent
                           // team activity · Sales Desk", because Pat matches the viewer ignoring
                           // case (assuming the normalizer leaves both names unchanged).
                           summary = "Recent team activity \u00b7 ".concat(StringHelpers.safePreview(100, recentName));
                           break resolved;
                        }

                        String normalizedOwnerName;
                        if (ownerName == null || (normalizedOwnerName = StringHelpers.trim(ownerName).toString()) == null
                              || normalizedOwnerName.length() <= 0) {
                           normalizedOwnerName = null;
                        }

                        // With a non-blank owner id, the owner is another teammate exactly when
                        // that id differs from the viewer's. Otherwise both names must be known
                        // and differ ignoring case.
                        if (ownerUserId != null && !StringHelpers.isBlank(ownerUserId) ? !ownerUserId.equals(userId)
                              : normalizedViewerName != null && normalizedOwnerName != null && !normalizedOwnerName.equalsIgnoreCase(normalizedViewerName)) {
                           if (normalizedOwnerName != null) {
                              summary = "Account owner \u00b7 ".concat(StringHelpers.safePreview(100, normalizedOwnerName));
                              break resolved;
                           }
                           // An owner known only by id, with no usable name, gets this generic
                           // text.
                           summary = "Another teammate manages this customer.";
                           break resolved;
                        }
                     }
                  }
               }
            }
         }
         summary = null;
      }

      // loadSession runs again after the network calls, so any change to the stored session during
      // them discards the summary.
      if (summary != null && Equality.areEqual(loadSession(context, scope.workspaceId, clientId), scope)) {
         return summary;
      }
      return null;
   }

   public static ExecutorService getExecutor() {
      return executor;
   }

   /** The same as getExecutor. */
   public static ExecutorService executor() {
      return executor;
   }

   /** The same as loadSession. */
   public static ClientAccessScope loadClientHandoffSession(Context context, String workspaceId, String clientId) throws JSONException {
      return loadSession(context, workspaceId, clientId);
   }

   /**
    * Returns a scope only when every check passes, and null otherwise. The store must name this
    * workspace as active with no pending removal, and a cloud workspace and saved session must
    * exist. The session's user id and token must be non-blank, that user must match the workspace
    * and the cloud account, the session must carry no access notice, and the client id must be
    * among the stored clients.
    */
   public static ClientAccessScope loadSession(Context context, String workspaceId, String clientId) throws JSONException {
      String storedData = BackupUtils.instance.readEncrypted(context, "crm.bin");
      String noOwner = null;
      if (storedData != null) {
         JSONObject root = new JSONObject(storedData);
         CloudAccountManager accountManager = CloudAccountManager.INSTANCE;
         if (CloudAccountManager.getActiveBusinessId(root).equals(workspaceId) && !CloudAccountManager.isAccountRemovalPending(accountManager, root)) {
            // getJSONObject throws JSONException when settings is absent, unlike the opt lookups,
            // which turn gaps into null.
            JSONObject businessAccount = root.getJSONObject("settings");
            JSONObject workspaceState = businessAccount.optJSONObject("cloudWorkspace");
            if (workspaceState != null) {
               String sessionData = CredentialStore.instance.getCredential(context, "cloud.session");
               if (sessionData != null) {
                  JSONObject session = new JSONObject(sessionData);
                  JSONObject authUser = session.optJSONObject("user");
                  if (authUser != null) {
                     String userId = authUser.optString("id");
                     if (userId != null) {
                        String accessToken = session.optString("accessToken");
                        if (!StringHelpers.isBlank(userId)) {
                           if (!StringHelpers.isBlank(accessToken) && userId.equals(workspaceState.optString("userId"))
                                 && userId.equals(CloudAccountManager.getCloudUserId(context))
                                 && !ChannelUtils.hasAccessNotice(session)) {
                              JSONArray clients = root.optJSONArray("clients");
                              if (clients != null) {
                                 int clientCount = clients.length();
                                 int defaultVersion = 0;
                                 IndexRange clientRange = IntRanges.until(0, clientCount);
                                 // An empty clients array ends in null either way: directly when
                                 // the range is an empty Collection, or when the loop finds no
                                 // index.
                                 if (!((Object) clientRange instanceof Collection)
                                       || !((Collection) (Object) clientRange).isEmpty()) {
                                    Iterator clientIndices = clientRange.iterator();
                                    JSONObject client;
                                    // The client has to be present in the local store.
                                    do {
                                       IndexRangeIterator indices = (IndexRangeIterator) clientIndices;
                                       if (!indices.hasMore) {
                                          return null;
                                       }
                                       client = clients.optJSONObject(indices.nextInt());
                                    } while (!Equality.areEqual(client != null ? client.optString("id") : null, clientId));

                                    JSONObject cloudRecordMeta = businessAccount.optJSONObject("cloudRecordMeta");
                                    JSONObject clientMeta;
                                    if (cloudRecordMeta != null) {
                                       // Per-record metadata is keyed by "client:" plus the id,
                                       // for example client:42.
                                       clientMeta = cloudRecordMeta.optJSONObject("client:" + clientId);
                                    } else {
                                       clientMeta = null;
                                    }
                                    // teamId is required, since getString throws when it is
                                    // missing. The other workspace fields default to empty strings
                                    // through optString.
                                    String teamId = workspaceState.getString("teamId");
                                    String accessEpoch = workspaceState.optString("accessEpoch");
                                    String role = workspaceState.optString("role");
                                    String scope = workspaceState.optString("scope");
                                    Object ownerValue;
                                    if (clientMeta != null) {
                                       ownerValue = clientMeta.opt("ownerUserId");
                                    } else {
                                       ownerValue = null;
                                    }
                                    String ownerUserId = ownerValue instanceof String ? (String) ownerValue : noOwner;
                                    // The version is 0 without metadata or without a version
                                    // field. Because the server version must be above zero and
                                    // equal to this one, buildHandoffSummary then ignores the
                                    // owner id.
                                    int clientVersion = clientMeta != null ? clientMeta.optInt("version", 0) : defaultVersion;
                                    return new ClientAccessScope(userId, teamId, workspaceId, accessToken, accessEpoch, role, scope, ownerUserId, clientVersion);
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      return null;
   }
}
