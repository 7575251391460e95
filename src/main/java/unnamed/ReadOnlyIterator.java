/*
 * Base for iterators that forbid removal: remove throws UnsupportedOperationException whatever
 * kind is, so subclasses supply only hasNext and next.
 */
package unnamed;

import java.util.Iterator;

public abstract class ReadOnlyIterator implements Iterator<Object> {
   public final int kind;

   public ReadOnlyIterator(int kind) {
      this.kind = kind;
   }

   @Override
   public final void remove() {
      switch (this.kind) {
         case 0:
            throw new UnsupportedOperationException();
         case 1:
            throw new UnsupportedOperationException();
         default:
            throw new UnsupportedOperationException();
      }
   }
}
