/*
 * Callable over a heartbeat store. Kind 0 drains the stored heartbeats into an encoded payload;
 * any other kind records a heartbeat for today under the current user agent. Both paths lock the
 * owning UserUnlockFetcher first and the HeartbeatStore second, always in that order. Both wait
 * for their store writes through AudioState.runBlocking.
 */
package unnamed;

import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HeartbeatTask implements Callable<Object> {
   public final int kind;
   public final UserUnlockFetcher store;

   public HeartbeatTask(UserUnlockFetcher store, int kind) {
      this.kind = kind;
      this.store = store;
   }

   // Collects the stored heartbeats, clears them and returns them as gzip-compressed Base64 JSON.
   private final Object buildPayload() throws IOException, JSONException {
      UserUnlockFetcher owner = this.store;
      synchronized (owner) {
         HeartbeatStore heartbeatStore = (HeartbeatStore) owner.store.get();
         // Heartbeats are read before the clear runs. Recording also holds the owner lock, so
         // nothing recorded through this class can land between the read and the clear.
         ArrayList entries = heartbeatStore.loadHeartbeats();
         synchronized (heartbeatStore) {
            DataStoreHolder holder = heartbeatStore.holder;
            CaseSelector clearAction = new CaseSelector(heartbeatStore);
            AudioState.runBlocking(new StoreOperation(holder, clearAction, null, 6));
         }

         JSONArray heartbeats = new JSONArray();
         for (int i = 0; i < entries.size(); i++) {
            HeartbeatResult entry = (HeartbeatResult) entries.get(i);
            JSONObject object = new JSONObject();
            object.put("agent", entry.userAgent);
            object.put("dates", new JSONArray(entry.dates));
            heartbeats.put(object);
         }

         // Payload shape: heartbeats is an array of objects, each with an agent and its dates,
         // plus version set to the string 2.
         JSONObject payload = new JSONObject();
         payload.put("heartbeats", heartbeats);
         payload.put("version", "2");
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         // The JSON is gzipped and the gzip bytes are Base64-encoded. Closing the gzip stream
         // first writes its trailer into the Base64 stream, and closing that stream flushes the
         // last characters, so the buffer is read only after both blocks have ended.
         try (Base64OutputStream base64Stream = new Base64OutputStream(stream, 11)) {
            try (OutputStream gzipStream = new GZIPOutputStream(base64Stream)) {
               gzipStream.write(payload.toString().getBytes("UTF-8"));
            }
         }

         return stream.toString("UTF-8");
      }
   }

   @Override
   public final Object call() throws IOException, JSONException {
      // Kind 0 returns the encoded payload string; every other kind records a heartbeat and
      // returns null.
      switch (this.kind) {
         case 0:
            return this.buildPayload();
         default:
            {
               UserUnlockFetcher owner = this.store;
               synchronized (owner) {
                  HeartbeatStore heartbeatStore = (HeartbeatStore) owner.store.get();
                  long currentTimeMillis = System.currentTimeMillis();
                  UserIdentity identity = (UserIdentity) owner.callback.get();
                  TagSet tags = identity.tags;
                  Set tagSnapshot;
                  // The tag set is shared, so it is read while synchronized on that HashSet.
                  synchronized ((HashSet) tags.items) {
                     tagSnapshot = Collections.unmodifiableSet((HashSet) tags.items);
                  }

                  boolean empty = tagSnapshot.isEmpty();
                  String userAgent = identity.name;
                  // With tags, the user agent is the identity name, a space and the joined tags;
                  // without tags it is just the name.
                  if (!empty) {
                     StringBuilder builder = new StringBuilder().append(userAgent).append(' ');
                     Set currentTags;
                     synchronized ((HashSet) tags.items) {
                        currentTags = Collections.unmodifiableSet((HashSet) tags.items);
                     }

                     userAgent = builder.append(UserIdentity.joinAll(currentTags)).toString();
                  }

                  synchronized (heartbeatStore) {
                     // The update is keyed by user agent, stamped with the day derived from the
                     // current time, and waits for the store write to finish.
                     String dayKey = HeartbeatStore.dayKey(currentTimeMillis);
                     StoredPreferenceKey key = new StoredPreferenceKey(userAgent);
                     DataStoreHolder holder = heartbeatStore.holder;
                     MultiActionTask update = new MultiActionTask(heartbeatStore, dayKey, userAgent, key);
                     AudioState.runBlocking(new StoreOperation(holder, update, null, 6));
                  }
               }

               return null;
            }
      }
   }
}
