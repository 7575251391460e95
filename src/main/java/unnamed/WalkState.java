package unnamed;

import java.io.File;

/**
 * One level of a file-tree walk (Kotlin FileTreeWalk's walk state): the file it started from,
 * and nextFile, which gives the next file of this level or null when the level is finished.
 */
public abstract class WalkState {
    public final File root;

    public WalkState(File root) {
        this.root = root;
    }

    public abstract File nextFile();
}
