package unnamed;

import java.io.File;

/** The walk state of a root that is a plain file: gives the file once, then null. */
public final class SingleFileWalker extends WalkState {
    public boolean visited;

    public SingleFileWalker(File root) {
        super(root);
    }

    @Override
    public final File nextFile() {
        if (this.visited) {
            return null;
        }
        this.visited = true;
        return this.root;
    }
}
