/*
 * Guards an offline CRM sync. validateSync accepts a proposed state only if it matches the current
 * state apart from one appended pending operation that the access grant permits. findRecord builds
 * a record's latest view from stored records and pending operations, canAccess applies the rule
 * for the own scope, and toObjectList turns JSON arrays into lists. Every condition goes through
 * requireAccess, which reports the same fixed message whenever a condition is false.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SyncValidator {
   public static final SerializablePattern ID_PATTERN;
   public static final Map<String, Set<String>> ENTITY_FIELDS;

   /**
    * Every failing rule produces the same message, so the caller cannot tell which check rejected
    * a change.
    */
   public static void requireAccess(boolean allowed) {
      if (!allowed) {
         MethodCallHandler.throwIllegalArgumentMessage("Open this record again to review your current access.");
      }
   }

   // Returns the latest known state of a record: the newest pending operation on it, else the stored record.
   public static JSONObject findRecord(String kind, String id, JSONObject state, ArrayList<JSONObject> pending, String userId) throws JSONException {
      // Stored records sit under records with keys like client:abc123, and pending holds
      // operations from oldest to newest.
      JSONObject records = state.optJSONObject("records");
      JSONObject stored;
      if (records != null) {
         stored = records.optJSONObject(kind + ":" + id);
      } else {
         stored = null;
      }

      JSONObject latest = null;
      ListIterator<JSONObject> iterator = pending.listIterator(pending.size());
      while (iterator.hasPrevious()) {
         JSONObject candidate = iterator.previous();
         if (Equality.equal(candidate.optString("kind"), kind) && Equality.equal(candidate.optString("id"), id)) {
            latest = candidate;
            break;
         }
      }

      if (latest == null) {
         return stored;
      }

      // A pending operation stands for the version after the one it expected, so expectedVersion 4
      // gives version 5. Ownership stays with the stored record, and the caller owns a record that
      // exists only offline.
      JSONObject record = new JSONObject().put("payload", latest.getJSONObject("payload"))
            .put("version", latest.getInt("expectedVersion") + 1);
      String owner = userId;
      if (stored != null) {
         String storedOwner = stored.optString("ownerUserId");
         if (storedOwner != null) {
            owner = storedOwner;
         }
      }

      return record.put("ownerUserId", owner);
   }

   /**
    * Index i of the list is element i of the array; an element that is not an object makes
    * getJSONObject throw JSONException.
    */
   public static ArrayList<JSONObject> toObjectList(JSONArray array) throws JSONException {
      IntStepRange range = RangeUtils.until(0, array.length());
      ArrayList<JSONObject> list = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(range));
      Iterator iterator = range.iterator();

      while (true) {
         IntRangeIterator rangeIterator = (IntRangeIterator) iterator;
         if (!rangeIterator.hasNext) {
            return list;
         }

         list.add(array.getJSONObject(rangeIterator.nextInt()));
      }
   }

   // Checks that the proposed state only appends one permitted pending operation to the current state.
   public static void validateSync(JSONObject current, JSONObject proposed, JSONObject access) throws JSONException {
      boolean viewOnly = Equality.equal(access.getString("scope"), "view");
      // Writing needs a scope other than view, a grant that is not capacity read-only and a
      // current state marked ready.
      requireAccess(!viewOnly && !access.getBoolean("capacityReadOnly") && current.optBoolean("ready"));

      Iterator<String> currentKeys = current.keys();
      LazySequence currentKeySequence = SequenceUtils.asSequence(currentKeys);
      Iterator<String> proposedKeys = proposed.keys();
      // Each top-level key from either state that the filter keeps is checked once, and its string
      // form must be the same in both states; only keys dropped by the filter may differ.
      JoinedSequence allKeys = SequenceUtils.plus(currentKeySequence, SequenceUtils.asSequence(proposedKeys));
      CaseFunction keyFilter = new CaseFunction(28);
      LazySequence filteredKeys = new FilteredSequence(allKeys, 1, keyFilter);
      CaseSelector keySelector = new CaseSelector(6);
      DistinctKeyIterator keyIterator = new DistinctKeyIterator(filteredKeys.iterator(), keySelector);
      boolean unchanged;
      while (true) {
         if (!keyIterator.hasNext()) {
            unchanged = true;
            break;
         }

         String key = (String) keyIterator.next();
         Object currentValue = current.opt(key);
         String currentText = currentValue != null ? currentValue.toString() : null;
         Object proposedValue = proposed.opt(key);
         if (!Equality.equal(currentText, proposedValue != null ? proposedValue.toString() : null)) {
            unchanged = false;
            break;
         }
      }

      requireAccess(unchanged);
      JSONArray pendingArray = current.optJSONArray("pending");
      // A missing current pending list counts as empty, but the proposed state must contain one.
      ArrayList<JSONObject> currentPending = toObjectList(pendingArray == null ? new JSONArray() : pendingArray);
      JSONArray proposedArray = proposed.getJSONArray("pending");
      ArrayList<JSONObject> proposedPending = toObjectList(proposedArray);
      boolean appendedOne;
      // The proposal must be exactly one entry longer and hold at most 2000, with each earlier
      // entry textually equal at the same index. With 3 current entries, 4 are proposed and
      // indexes 0 to 2 are compared; with an empty current list nothing is compared.
      if (proposedPending.size() == currentPending.size() + 1 && proposedPending.size() <= 2000) {
         IntStepRange range = new IntStepRange(0, currentPending.size() - 1, 1);
         appendedOne = true;
         if (!((Object) range instanceof Collection) || !((Collection) (Object) range).isEmpty()) {
            Iterator rangeIterator = range.iterator();
            while (true) {
               IntRangeIterator positions = (IntRangeIterator) rangeIterator;
               if (!positions.hasNext) {
                  break;
               }

               int position = positions.nextInt();
               if (!Equality.equal(currentPending.get(position).toString(), proposedPending.get(position).toString())) {
                  appendedOne = false;
                  break;
               }
            }
         }
      } else {
         appendedOne = false;
      }

      requireAccess(appendedOne);
      JSONObject operation = (JSONObject) ListUtils.last(proposedPending);
      Iterator<String> operationKeys = operation.keys();
      // The new operation must have exactly these six keys, and deleted must equal Boolean.FALSE,
      // so a deletion never passes this check.
      requireAccess(SequenceUtils.toSet(SequenceUtils.asSequence(operationKeys))
            .equals(SetUtils.setOf(new String[]{"kind", "id", "payload", "operationId", "expectedVersion", "deleted"}))
            && Equality.equal(operation.opt("deleted"), Boolean.FALSE));
      String id = operation.getString("id");
      String kind = operation.getString("kind");
      String userId = access.getString("userId");
      boolean validOperation;
      // Ids and operation ids must be 1 to 180 letters, digits, underscores or hyphens. The
      // operation id must not already appear among current pending entries, and the kind must be
      // one of the four in ENTITY_FIELDS.
      if (ID_PATTERN.matches(id)) {
         String operationId = operation.getString("operationId");
         if (ID_PATTERN.matches(operationId)) {
            boolean duplicate = false;
            for (int index = 0; index < currentPending.size(); index++) {
               if (Equality.equal(currentPending.get(index).getString("operationId"), operation.getString("operationId"))) {
                  duplicate = true;
                  break;
               }
            }

            validOperation = !duplicate && ENTITY_FIELDS.containsKey(kind);
         } else {
            validOperation = false;
         }
      } else {
         validOperation = false;
      }

      requireAccess(validOperation);
      JSONObject payload = operation.getJSONObject("payload");
      JSONObject existing = findRecord(kind, id, current, currentPending, userId);
      // expectedVersion must equal the latest known version, or 0 for a record not yet seen, and
      // the payload's id must repeat the operation's id.
      requireAccess(Equality.equal(payload.optString("id"), id)
            && operation.getInt("expectedVersion") == (existing != null ? existing.getInt("version") : 0));
      // Editing an existing record needs ownership under the own scope and is refused for
      // append-only grants, which can therefore only create records.
      if (existing != null) {
         requireAccess(canAccess(access, userId, existing) && !access.getBoolean("crmAppendOnly"));
      }

      String payloadText = payload.toString();
      byte[] payloadBytes = payloadText.getBytes(TextCharsets.UTF_8);
      // The limit counts UTF-8 bytes, so 65536 ASCII characters fit but fewer multibyte ones do.
      requireAccess(payloadBytes.length <= 65536);
      JSONObject existingPayload;
      if (existing == null || (existingPayload = existing.getJSONObject("payload")) == null) {
         existingPayload = new JSONObject();
      }

      Set allowedFields = (Set) MapUtils.getValue(ENTITY_FIELDS, kind);
      // Non-client kinds must name a valid client id that stays the same on edit, and the caller
      // must be able to access that client, stored or pending; canAccess rejects a client that is
      // not found.
      if (!kind.equals("client")) {
         String clientId = payload.getString("clientId");
         requireAccess(ID_PATTERN.matches(clientId)
               && (existing == null || Equality.equal(existingPayload.getString("clientId"), clientId))
               && canAccess(access, userId, findRecord("client", clientId, current, currentPending, userId)));
      }

      Set creationFields = SetUtils.plus(SetUtils.setOf(new String[]{"id", "createdAt"}),
            kind.equals("client") ? EmptyElementSet.INSTANCE : SetFactory.singleton("clientId"));
      Iterator<String> existingKeys = existingPayload.keys();
      LazySequence existingKeySequence = SequenceUtils.asSequence(existingKeys);
      Iterator<String> payloadKeys = payload.keys();
      LazySequence fieldKeys = SequenceUtils.plus(existingKeySequence, SequenceUtils.asSequence(payloadKeys));
      CaseSelector fieldSelector = new CaseSelector(6);
      DistinctKeyIterator fieldIterator = new DistinctKeyIterator(fieldKeys.iterator(), fieldSelector);
      // Each field that differs between the old and new payload must be editable for the kind, or
      // be a creation field when the record is new. Its new value must be a string of at most 8000
      // chars, so a removed field, having no string value, is refused.
      while (fieldIterator.hasNext()) {
         String field = (String) fieldIterator.next();
         Object oldValue = existingPayload.opt(field);
         String oldText = oldValue != null ? oldValue.toString() : null;
         Object newValue = payload.opt(field);
         if (!Equality.equal(oldText, newValue != null ? newValue.toString() : null)) {
            requireAccess((allowedFields.contains(field) || existing == null && creationFields.contains(field))
                  && payload.opt(field) instanceof String
                  && payload.getString(field).length() <= 8000);
         }
      }

      // Clients need a non-blank name and other kinds a non-blank title; optString reads a missing
      // key as empty, which fails the check.
      String title = payload.optString(kind.equals("client") ? "name" : "title");
      requireAccess(!KotlinTextUtils.isBlank(title));
      if (kind.equals("followup")) {
         String dueAt = payload.optString("dueAt");
         requireAccess(!KotlinTextUtils.isBlank(dueAt));
      }
   }

   /** Checks an offline change set against the grant; the same as validateSync. */
   public static void applyChanges(JSONObject current, JSONObject proposed, JSONObject access) throws JSONException {
      validateSync(current, proposed, access);
   }

   public static final boolean canAccess(JSONObject access, String userId, JSONObject record) throws JSONException {
      // A null record is never accessible. Under the own scope the record's ownerUserId must equal
      // the caller; any other scope allows every record that is found.
      return record != null
            && (!Equality.equal(access.getString("scope"), "own") || Equality.equal(record.getString("ownerUserId"), userId));
   }

   static {
      // Editable fields for each kind. id, createdAt and clientId are not listed, so they can only
      // be set when a record is created.
      KeyValuePair[] entries = new KeyValuePair[4];
      Set clientFields = SetUtils.setOf(new String[]{"name", "company", "jobTitle", "phone", "email", "brief", "stage"});
      entries[0] = new KeyValuePair("client", clientFields);
      Set noteFields = SetUtils.setOf(new String[]{"title", "body"});
      entries[1] = new KeyValuePair("note", noteFields);
      Set followupFields = SetUtils.setOf(new String[]{"title", "details", "dueAt"});
      entries[2] = new KeyValuePair("followup", followupFields);
      Set activityFields = SetUtils.setOf(new String[]{"title", "details"});
      entries[3] = new KeyValuePair("activity", activityFields);
      ENTITY_FIELDS = MapUtils.mapOf(entries);
      ID_PATTERN = new SerializablePattern("[a-zA-Z0-9_-]{1,180}");
   }
}
