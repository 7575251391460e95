package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Preferences storage. With a callback it keeps them in the file the callback produces, written
 * whole to "<file>.tmp", synced and renamed over the file, so a reader sees the old or the new
 * content; a missing file reads as empty preferences. Without a callback it keeps them in memory;
 * SHARED is such a store. version counts the writes.
 */
public final class Storage {
    public static final Storage SHARED = new Storage(null);
    public final StorageCallback callback;
    public File file;
    public Object memory;
    public int version;

    public Storage(StorageCallback callback) {
        this.callback = callback;
    }

    public final synchronized File file() {
        if (this.file == null) {
            this.file = (File) this.callback.invoke();
        }
        return this.file;
    }

    /**
     * The lock that orders reads and writes of this storage's file.
     */
    public final PathLock coordinator() {
        if (this.callback == null) {
            return new PathLock("memory:" + System.identityHashCode(this));
        }
        return (PathLock) FileAndEntryMapper.FILE_PATH_MAPPER.invoke(file());
    }

    /**
     * Unreadable content throws hd.
     */
    public final Object read() throws IOException {
        if (this.callback == null) {
            synchronized (this) {
                return this.memory == null ? new DataStorePreferences(true) : this.memory;
            }
        }
        File target = file();
        try (FileInputStream stream = new FileInputStream(target)) {
            return CloudAccountManager.readPreferences(stream);
        } catch (FileNotFoundException exception) {
            if (target.exists()) {
                throw exception;
            }
            return new DataStorePreferences(true);
        }
    }

    public final void write(Object preferences) throws IOException {
        if (this.callback == null) {
            synchronized (this) {
                this.memory = preferences;
                this.version++;
            }
            return;
        }
        File target = file();
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Unable to create parent directories of " + target);
        }
        File scratch = new File(target.getPath() + ".tmp");
        try {
            try (FileOutputStream stream = new FileOutputStream(scratch)) {
                CloudAccountManager.writePreferences(forSerializer(preferences), new UncloseableOutputStream(stream));
                stream.getFD().sync();
            }
            if (!scratch.renameTo(target)) {
                throw new IOException("Unable to rename " + scratch + " to " + target + ".");
            }
        } catch (IOException exception) {
            scratch.delete();
            throw exception;
        }
        synchronized (this) {
            this.version++;
        }
    }

    /**
     * The serializer takes DataStorePreferences preferences keyed by StoredPreferenceKey; keys made as plain PreferenceKey are
     * renamed into StoredPreferenceKey keys of the same name, which are equal to them.
     */
    public static DataStorePreferences forSerializer(Object preferences) {
        LinkedHashMap entries = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) ((MutablePreferences) preferences).toMap().entrySet()) {
            Object key = entry.getKey();
            entries.put(key instanceof StoredPreferenceKey ? key : new StoredPreferenceKey(((PreferenceKey) key).name), entry.getValue());
        }
        return new DataStorePreferences(entries, true);
    }

    public final synchronized int getVersion() {
        return this.version;
    }

    /**
     * True when the preference named name is a set holding flag.
     */
    public final boolean isFlagEnabled(String name, Object flag) {
        try {
            Object value = ((MutablePreferences) read()).toMap().get(new PreferenceKey(name));
            return value instanceof Set && ((Set) value).contains(String.valueOf(flag));
        } catch (IOException exception) {
            throw rethrow(exception);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
