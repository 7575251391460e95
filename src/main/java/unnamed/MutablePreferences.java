/*
 * Holds preference entries in insertion order in one LinkedHashMap, reachable as both entries and
 * preferencesMap, and compares and hashes them by value. setUnchecked copies byte arrays before
 * storing them, and toMap copies them again on the way out, so these methods share no stored array
 * with callers. Each mutation first calls ensureNotEditing, which reports an error once the guard
 * flag is true. The flag starts from the constructor's edit argument.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class MutablePreferences {
	
	public final AtomicFlag mutationGuard;
	public final LinkedHashMap entries;
	/**
	 * The same map as entries, for callers that change it directly.
	 */
	public final LinkedHashMap preferencesMap;
	
	public MutablePreferences(boolean edit) {
		this(new LinkedHashMap(), edit);
	}
	
	public MutablePreferences(LinkedHashMap entries, boolean edit) {
		this.entries = entries;
		this.preferencesMap = entries;
		this.mutationGuard = new AtomicFlag(edit);
	}
	
	// Byte arrays are copied so callers cannot change the stored values.
	public final Map toMap() {
		Iterable entrySet = this.entries.entrySet();
		int capacity = MapCapacity.forSize(IterableSize.of(entrySet));
		// The copy gets at least 16 slots and keeps the insertion order of entries.
		Map copy = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
		for (Map.Entry entry : (Iterable<Map.Entry>) entrySet) {
			Object value = entry.getValue();
			KeyValuePair pair;
			if (value instanceof byte[]) {
				byte[] bytes = (byte[]) value;
				pair = new KeyValuePair(entry.getKey(), Arrays.copyOf(bytes, bytes.length));
			} else {
				pair = new KeyValuePair(entry.getKey(), entry.getValue());
			}
			copy.put(pair.first, pair.second);
		}
		return Collections.unmodifiableMap(copy);
	}
	
	public final void ensureNotEditing() {
		if (!((AtomicBoolean) this.mutationGuard.flag).get()) {
			return;
		}
		CheckFailures.error("Do mutate preferences once returned to DataStore.");
	}
	
	public final void set(PreferenceKey key, Object value) {
		setUnchecked(key, value);
	}
	
	public final void setUnchecked(PreferenceKey key, Object value) {
		ensureNotEditing();
		// A null value removes the key instead of storing null, so a later lookup that returns
		// null means the key is absent.
		if (value == null) {
			ensureNotEditing();
			this.entries.remove(key);
			return;
		}
		if (!(value instanceof Set)) {
			if (value instanceof byte[]) {
				LinkedHashMap map = this.entries;
				byte[] bytes = (byte[]) value;
				byte[] copyOf = Arrays.copyOf(bytes, bytes.length);
				map.put(key, copyOf);
				return;
			}
			this.entries.put(key, value);
			return;
		}
		LinkedHashMap map = this.entries;
		// Sets are passed through toSet and wrapped as unmodifiable, so the stored set cannot be
		// changed through the map's value.
		Set set = Collections.unmodifiableSet(CollectionsKt.toSet((Set) value));
		map.put(key, set);
	}
	
	@Override
	public final boolean equals(Object obj) {
		if (!(obj instanceof MutablePreferences)) {
			return false;
		}
		// Only the entries maps are compared, not the guard flag.
		LinkedHashMap otherEntries = ((MutablePreferences) obj).entries;
		LinkedHashMap ownEntries = this.entries;
		if (otherEntries == ownEntries) {
			return true;
		}
		if (otherEntries.size() != ownEntries.size()) {
			return false;
		}
		if (otherEntries.isEmpty()) {
			return true;
		}
		Iterator iterator = otherEntries.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Object ownValue = ownEntries.get(entry.getKey());
			// A key that is missing from this map reads as null here and makes the two maps
			// unequal.
			if (ownValue == null) {
				return false;
			}
			Object value = entry.getValue();
			if (value instanceof byte[]) {
				boolean isBytes = ownValue instanceof byte[];
				if (!isBytes || !Arrays.equals((byte[]) value, (byte[]) ownValue)) {
					return false;
				}
			} else {
				if (!Preconditions.areEqual(value, ownValue)) {
					return false;
				}
			}
		}
		return true;
	}
	
	@Override
	public final int hashCode() {
		int hashCode = 0;
		for (Map.Entry entry : (Set<Map.Entry>) this.entries.entrySet()) {
			// Keys are left out and the value hashes are summed, so the result does not depend on
			// order. Byte arrays hash by content so that the result agrees with equals.
			hashCode += entry.getValue() instanceof byte[] ? Arrays.hashCode((byte[]) entry.getValue()) : entry.getValue().hashCode();
		}
		return hashCode;
	}
	
	@Override
	public final String toString() {
		return CollectionsKt.joinToString$default(this.entries.entrySet(), ",\n", "{\n", "\n}", FileAndEntryMapper.ENTRY_FORMATTER, 24);
	}
}
