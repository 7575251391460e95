package unnamed;

import java.io.File;

/**
 * Bottom-up walk state of one directory: its entries first, then the directory itself. A
 * directory that cannot be listed gives only itself.
 */
public final class BottomUpWalker extends FileWalker {
    private File[] entries;
    private int index;
    private boolean listed;
    private boolean rootDone;

    public BottomUpWalker(File directory) {
        super(directory);
    }

    /** The next file of this directory, or null when it is done. */
    @Override
    public final File nextFile() {
        if (!listed) {
            listed = true;
            entries = root.listFiles();
        }
        if (entries != null && index < entries.length) {
            return entries[index++];
        }
        if (!rootDone) {
            rootDone = true;
            return root;
        }
        return null;
    }
}
