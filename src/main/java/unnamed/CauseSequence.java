package unnamed;

import java.io.File;
import java.util.Iterator;

/**
 * The files of a tree, starting at root (Kotlin FileTreeWalk): a directory's walk order is
 * traversal (top-down: the directory before its content; bottom-up: after it). A root that does
 * not exist gives nothing; a plain file gives just itself.
 */
public final class CauseSequence implements IteratorSequence {
    public final File root;
    public final WalkDirection traversal;

    public CauseSequence(File root, WalkDirection traversal) {
        this.root = root;
        this.traversal = traversal;
    }

    @Override
    public final Iterator iterator() {
        return new FileTreeIterator(this);
    }
}
