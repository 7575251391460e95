package unnamed;

import java.io.File;

/**
 * Walks one directory top-down: first the directory itself, then each entry it lists, then null.
 * A directory that cannot be listed gives only itself.
 */
public final class TopDownWalker extends FileWalker {
    public boolean rootVisited;
    public File[] files;
    public int index;

    public TopDownWalker(File directory) {
        super(directory);
    }

    @Override
    public final File nextFile() {
        if (!this.rootVisited) {
            this.rootVisited = true;
            return this.root;
        }
        if (this.files == null) {
            this.files = this.root.listFiles();
            if (this.files == null) {
                return null;
            }
        }
        return this.index < this.files.length ? this.files[this.index++] : null;
    }
}
