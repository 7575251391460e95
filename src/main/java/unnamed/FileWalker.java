package unnamed;

import java.io.File;

/**
 * Walk state of one directory in a file tree walk (Kotlin DirectoryState); TopDownWalker and
 * BottomUpWalker decide whether the directory itself comes before or after its content.
 */
public abstract class FileWalker extends WalkState {
    public FileWalker(File directory) {
        super(directory);
    }
}
