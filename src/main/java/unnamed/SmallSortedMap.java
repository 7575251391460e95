/*
 * Sorted map that keeps up to 16 entries in a sorted list and the rest in a TreeMap overflow.
 * Lookups binary-search the list first and fall back to the overflow. put inserts in sorted
 * position, spilling the list's last entry into the overflow when the list is full. Removing from
 * the list pulls the smallest overflow entry back. So the list holds the smallest keys, and
 * overflow keys are larger than every list key. Writes throw once isImmutable is set. newFieldMap
 * starts with shared empty collections that are replaced by real ones on the first write.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public final class SmallSortedMap extends AbstractMap {

   public static final int ARRAY_INDEX_UNSET = 0;
   public List entryList;
   public Map overflowEntries;
   public Map overflowEntriesDescending;
   public volatile EntrySetView entrySetCache;
   public boolean isImmutable;


   public static SmallSortedMap newFieldMap() {
      SmallSortedMap m = new SmallSortedMap();
      m.entryList = Collections.EMPTY_LIST;
      Map overflowEntries = Collections.emptyMap();
      m.overflowEntries = overflowEntries;
      m.overflowEntriesDescending = overflowEntries;
      return m;
   }

   // Returns the index of the key, or -(insertion point + 1) when it is absent.
   public final int indexOfKey(Comparable k) {
      // The last entry is checked first, so ascending inserts cost one comparison; with keys
      // [1,3,5], key 7 returns -4 at once (insertion point 3).
      int r = this.entryList.size() - 1;
      if(r >= 0) {
         int cmp = k.compareTo(((MapEntry)this.entryList.get(r)).key);
         if(cmp > 0) {
            return -(r + 2);
         }

         if(cmp == 0) {
            return r;
         }
      }

      // Binary search over the list; key 4 in [1,3,5] ends with l=2 and returns -3.
      int l = 0;
      while(l <= r) {
         int mid = (l + r) / 2;
         int cmp = k.compareTo(((MapEntry)this.entryList.get(mid)).key);
         if(cmp < 0) {
            r = mid - 1;
         } else {
            if(cmp <= 0) {
               return mid;
            }

            l = mid + 1;
         }
      }

      return -(l + 1);
   }

   public final void checkMutable() {
      if(this.isImmutable) {
         throw new UnsupportedOperationException();
      }
   }

   public final void clear() {
      this.checkMutable();
      if(!this.entryList.isEmpty()) {
         this.entryList.clear();
      }

      if(!this.overflowEntries.isEmpty()) {
         this.overflowEntries.clear();
      }

   }

   public final boolean containsKey(Object o) {
      // Keys must be Comparable, so any other object throws ClassCastException here and in get,
      // put and remove.
      Comparable k = (Comparable)o;
      return this.indexOfKey(k) >= 0 || this.overflowEntries.containsKey(k);
   }

   public final Map.Entry getArrayEntryAt(int i) {
      return (Map.Entry)this.entryList.get(i);
   }

   public final Set getOverflowEntriesSet() {
      return this.overflowEntries.isEmpty()?Collections.emptySet():this.overflowEntries.entrySet();
   }

   public final Set entrySet() {
      if(this.entrySetCache == null) {
         this.entrySetCache = new EntrySetView(1, this);
      }

      return this.entrySetCache;
   }

   public final boolean equals(Object object) {
      if(this != object) {
         if(!(object instanceof SmallSortedMap)) {
            return super.equals(object);
         } else {
            SmallSortedMap other = (SmallSortedMap)object;
            int size = this.size();
            if(size != other.size()) {
               return false;
            } else {
               int arraySize = this.entryList.size();
               // With equal list sizes the sorted layout lets entries be compared by position;
               // otherwise the whole entry sets are compared.
               if(arraySize != other.entryList.size()) {
                  return this.entrySet().equals(other.entrySet());
               } else {
                  for(int i = 0; i < arraySize; ++i) {
                     if(!this.getArrayEntryAt(i).equals(other.getArrayEntryAt(i))) {
                        return false;
                     }
                  }

                  // The overflow maps are compared only when this map has entries in its overflow.
                  if(arraySize != size) {
                     return this.overflowEntries.equals(other.overflowEntries);
                  } else {
                     return true;
                  }
               }
            }
         }
      } else {
         return true;
      }
   }

   public final SortedMap getOverflowEntriesMutable() {
      this.checkMutable();
      // The first overflow write replaces the shared empty map with a TreeMap and keeps the
      // descending view pointing at it.
      if(this.overflowEntries.isEmpty() && !(this.overflowEntries instanceof TreeMap)) {
         TreeMap entries = new TreeMap();
         this.overflowEntries = entries;
         this.overflowEntriesDescending = entries.descendingMap();
      }

      return (SortedMap)this.overflowEntries;
   }

   public final Object get(Object o) {
      Comparable k = (Comparable)o;
      int i = this.indexOfKey(k);
      return i >= 0?((MapEntry)this.entryList.get(i)).value:this.overflowEntries.get(k);
   }

   public final Object put(Object o, Object v) {
      Comparable key = (Comparable)o;
      return this.putInternal(key, v);
   }

   public final Object putInternal(Comparable k, Object v) {
      this.checkMutable();
      int i = this.indexOfKey(k);
      if(i >= 0) {
         return ((MapEntry)this.entryList.get(i)).setValue(v);
      } else {
         this.checkMutable();
         // The first insert replaces the shared empty list with a real list sized for 16.
         if(this.entryList.isEmpty() && !(this.entryList instanceof ArrayList)) {
            this.entryList = new ArrayList(16);
         }

         // Decodes the insertion point, e.g. -17 gives 16. A point of 16 or more means the key
         // sorts after a full list and goes straight to the overflow.
         i = -(i + 1);
         if(i >= 16) {
            return this.getOverflowEntriesMutable().put(k, v);
         } else {
            // A full list first moves its largest entry to the overflow, keeping 16 entries and
            // every overflow key above the list keys.
            if(this.entryList.size() == 16) {
               MapEntry lastEntry = (MapEntry)this.entryList.remove(15);
               this.getOverflowEntriesMutable().put(lastEntry.key, lastEntry.value);
            }

            this.entryList.add(i, new MapEntry(this, k, v));
            return null;
         }
      }
   }

   public final int hashCode() {
      int h = 0;

      for(int i = 0; i < this.entryList.size(); ++i) {
         h += ((MapEntry)this.entryList.get(i)).hashCode();
      }

      // Sums entry hashes, the total Map.hashCode defines, with the overflow map adding its own
      // sum only when non-empty.
      if(this.overflowEntries.size() > 0) {
         h += this.overflowEntries.hashCode();
      }

      return h;
   }

   public final Object removeArrayEntryAt(int i) {
      this.checkMutable();
      Object removed = ((MapEntry)this.entryList.remove(i)).value;
      // Refills the list from the overflow's smallest key; appending at the end keeps it sorted
      // because every overflow key is larger.
      if(!this.overflowEntries.isEmpty()) {
         Iterator e = this.getOverflowEntriesMutable().entrySet().iterator();
         Map.Entry entry = (Map.Entry)e.next();
         this.entryList.add(new MapEntry(this, (Comparable)entry.getKey(), entry.getValue()));
         e.remove();
      }

      return removed;
   }

   public final Object remove(Object o) {
      this.checkMutable();
      Comparable k = (Comparable)o;
      int i = this.indexOfKey(k);
      // A key missing from the list goes to the overflow's remove only when that map is non-empty;
      // an empty overflow gives null directly.
      return i >= 0?this.removeArrayEntryAt(i):(this.overflowEntries.isEmpty()?null:this.overflowEntries.remove(k));
   }

   public final int size() {
      return this.entryList.size() + this.overflowEntries.size();
   }
}
