/*
 * Tree entry that stands for a root that could not be obtained: it is named "<missing root>",
 * keeps the failure as rootError and returns it from getError. It reports the container type, and
 * its children are built as ChildEntry objects with this entry as their parent.
 */
package unnamed;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public final class MissingRootEntry extends TreeEntry implements FailedEntry
{
    public final Exception rootError;
    public static final RootClassifier ROOT_CLASSIFIER;
    
    public MissingRootEntry(final UUID uuid, final String s, final Exception rootError, final EntryOptions options) {
        super("<missing root>", uuid, s, options);
        this.rootError = rootError;
    }
    
    @Override
    public final Exception getError() {
        return this.rootError;
    }
    
    @Override
    public final EntryHandle openChild(final String s, final EntryType type, final EntryOptions options) {
        final AtomicReference current = EntryRegistry.current;
        // openChild always passes true to createChild, so every child opened this way carries that
        // flag.
        return this.createChild(s, type, true, options);
    }
    
    @Override
    public final ChildEntry createChild(final String s, final EntryType type, final boolean b, final EntryOptions options) {
        if (b) {
            final AtomicReference current = EntryRegistry.current;
        }
        return new ChildEntry(s, this, type, b, options);
    }
    
    @Override
    public final EntryType getType() {
        return EntryTypes.CONTAINER;
    }
    
    static {
        ROOT_CLASSIFIER = new RootClassifier();
    }
}
