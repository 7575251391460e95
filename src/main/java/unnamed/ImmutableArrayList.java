/*
 * Gives read-only list access to entries stored among others in one shared array, reporting itself
 * as a partial view.
 */
package unnamed;

import java.util.Objects;

/** Read-only view over every second element of a backing array, starting at an offset. */
public final class ImmutableArrayList extends ReadOnlyList {
   public final transient Object[] elements;
   public final transient int length;
   public final transient int offset;

   public ImmutableArrayList(Object[] elements, int offset, int length) {
      this.elements = elements;
      this.offset = offset;
      this.length = length;
   }

   @Override
   public final boolean isPartialView() {
      return true;
   }

   @Override
   public final Object get(int index) {
      LocalizedText.checkElementIndex(index, this.length);
      // With offset 1, index 2 reads elements[5]; the index is checked against length first, and a
      // null slot throws NullPointerException instead of being returned.
      Object element = this.elements[index * 2 + this.offset];
      Objects.requireNonNull(element);
      return element;
   }

   @Override
   public final int size() {
      return this.length;
   }
}
