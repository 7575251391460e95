/*
 * A lazy iterator with two modes: mode 0 yields each distinct element of a source iterator once,
 * and mode 1 walks a file tree depth-first using a stack of walkers. hasNext and next share the
 * state field. Each calls computeNext only when no value is buffered, and computeNext stores the
 * next value and sets the state to ready or done.
 */
package unnamed;

import java.io.File;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Iterator;

// Mode 0 yields the distinct elements of an iterator, mode 1 walks a file tree.
// States: 0 not ready, 1 ready, 2 done, 3 failed.
public final class FileTreeIterator implements Iterator {
   public Object nextValue;
   public final int mode;
   public final Object source;
   public final Object seen;
   public int state;

   /**
    * Starts in the done state when the root is neither a directory nor a file, for example a
    * missing path.
    */
   public FileTreeIterator(CauseSequence sequence) {
      this.mode = 1;
      this.seen = sequence;
      this.source = new ArrayDeque<>();
      File root = (File) sequence.root;
      if (root.isDirectory()) {
         ((ArrayDeque) this.source).push(this.newWalker(root));
      } else if (root.isFile()) {
         ((ArrayDeque) this.source).push(new SingleFileWalker(root));
      } else {
         this.state = 2;
      }

   }

   public final void computeNext() {
      int mode = this.mode;
      Object nextSteps = this.source;
      switch (mode) {
         case 0: {
            Iterator iterator = (Iterator) nextSteps;
            while (iterator.hasNext()) {
               Object next = iterator.next();
               // HashSet.add returns false for repeats, so a source of a, b, a yields a and then
               // b.
               if (((HashSet) this.seen).add(next)) {
                  this.nextValue = next;
                  this.state = 1;
                  return;
               }
            }
            this.state = 2;
            return;
         }
         default: {
            ArrayDeque deque = (ArrayDeque) nextSteps;
            File file;
            while (true) {
               // The top walker reads the deepest open directory. Exhausted walkers are popped and
               // the parent walker resumes.
               WalkState walkState = (WalkState) deque.peek();
               if (walkState == null) {
                  file = null;
                  break;
               }
               file = walkState.nextFile();
               if (file == null) {
                  deque.pop();
                  continue;
               }
               // Files, and a walker's own root directory, are yielded. Any other directory gets
               // its own walker pushed so its contents come next.
               if (file.equals(walkState.root) || !file.isDirectory() || deque.size() >= Integer.MAX_VALUE) {
                  break;
               }
               deque.push(this.newWalker(file));
            }
            if (file != null) {
               this.nextValue = file;
               this.state = 1;
            } else {
               this.state = 2;
            }
            return;
         }
      }
   }

   /**
    * Traversal ordinal 0 picks TopDownWalker and 1 picks BottomUpWalker. Any other value throws.
    */
   public FileWalker newWalker(File directory) {
      int ordinal = ((WalkDirection) ((CauseSequence) this.seen).traversal).ordinal();
      if (ordinal != 0) {
         if (ordinal != 1) {
            throw new UnknownTraversalException();
         }
         return new BottomUpWalker(directory);
      }
      return new TopDownWalker(directory);
   }

   @Override
   public final boolean hasNext() {
      int state = this.state;
      if (state != 0) {
         if (state != 1) {
            if (state == 2) {
               return false;
            }
            ErrorUtils.throwIllegalArgumentMessage("hasNext called when the iterator is in the FAILED state.");
            return false;
         }
         return true;
      }
      // State 3 is set before computing, so if computeNext throws, the iterator stays FAILED and
      // later hasNext calls take that branch.
      this.state = 3;
      this.computeNext();
      return this.state == 1;
   }

   @Override
   public final Object next() {
      int state = this.state;
      if (state == 1) {
         // Resetting to 0 consumes the buffered value, so the following call computes a new one.
         this.state = 0;
         return this.nextValue;
      }
      if (state != 2) {
         this.state = 3;
         this.computeNext();
         if (this.state == 1) {
            this.state = 0;
            return this.nextValue;
         }
      }
      ErrorUtils.throwNoSuchElement();
      return null;
   }

   @Override
   public final void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   public FileTreeIterator(Iterator source, MappingFunction keySelector) {
      this.mode = 0;
      this.source = source;
      this.seen = new HashSet<>();
   }
}
