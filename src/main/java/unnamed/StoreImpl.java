package unnamed;

import java.io.IOException;
import java.util.List;

/**
 * Preferences data store over a Storage. Every read and update runs under the storage's file lock,
 * after the init steps have run once. An update hands the current preferences to the transform,
 * freezes what it returns and writes it when it differs. A corrupt file is replaced by what the
 * corruption handler returns.
 */
public final class StoreImpl implements Resolver {
    public final Storage storage;
    public final List steps;
    public final FunctionWrapper corruptionHandler;
    public final ScopeImpl scope;
    public final StateHolder initializer;
    public final Config config;
    public PathLock coordinator;

    public StoreImpl(Storage storage, List steps, FunctionWrapper corruptionHandler, ScopeImpl scope) {
        this.storage = storage;
        this.steps = steps;
        this.corruptionHandler = corruptionHandler;
        this.scope = scope;
        this.initializer = new StateHolder(this, null, null, null, 3);
        this.config = new Config(this);
    }

    public final synchronized PathLock coordinator() {
        if (this.coordinator == null) {
            this.coordinator = this.storage.coordinator();
        }
        return this.coordinator;
    }

    /**
     * Runs the init steps on the stored data and writes the result when they changed it.
     */
    public final Object initialize() throws IOException {
        Object data = readOrRecover();
        Object migrated = data;
        for (Object step : this.steps) {
            migrated = ((ListStep) step).invoke(migrated);
        }
        if (!migrated.equals(data)) {
            freeze(migrated);
            this.storage.write(migrated);
        }
        return migrated;
    }

    public final Object readOrRecover() throws IOException {
        try {
            return this.storage.read();
        } catch (CorruptionException exception) {
            Object replacement = this.corruptionHandler.invoke(exception);
            this.storage.write(replacement);
            return replacement;
        }
    }

    /**
     * The stored preferences as they are now.
     */
    public final Object current() {
        return coordinator().lock(() -> {
            this.initializer.runSuspended(null);
            return readOrRecover();
        }, null);
    }

    /**
     * Runs transform(current, continuation) to its end on the calling thread and returns the new
     * preferences; it never suspends.
     */
    @Override
    public final Object resolve(Function2 transform, Continuation continuation) {
        return coordinator().lock(() -> {
            this.initializer.runSuspended(null);
            Object current = readOrRecover();
            Object next = transform.invoke(current, continuation);
            if (!(next instanceof MutablePreferences)) {
                throw new IllegalStateException("A preferences update must return preferences, not " + next);
            }
            freeze(next);
            if (!current.equals(next)) {
                this.storage.write(next);
            }
            return next;
        }, continuation);
    }

    @Override
    public final Config getConfig() {
        return this.config;
    }

    /**
     * Preferences handed back by the store refuse further changes.
     */
    public static void freeze(Object preferences) {
        ((MutablePreferences) preferences).mutationGuard.flag.set(true);
    }
}
