/*
 * Creates one data store handle for the given name when the holder is constructed and keeps it in
 * dataStore. The constructor first builds a coroutine scope from an IO dispatcher context with a
 * supervisor job added. It then passes that scope and two HolderCallback instances to a
 * DataStoreDelegate. The store is built lazily under the delegate's lock, so a delegate publishes
 * at most one instance. threadLocal is created empty and is not filled here.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public final class DataStoreHolder {
    /**
     * Reflection descriptor for a property named dataStore, whose getter takes a Context and
     * returns a DataStore; it has no bound receiver.
     */
    public static final ReflectedProperty[] delegatedProperties = {new PropertyRef(CallableRef.NO_RECEIVER, DataStoreHolder.class, "dataStore",
            "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 0)};
    public final String name;
    public final ThreadLocal threadLocal;
    public final DataStoreHandle dataStore;

    public DataStoreHolder(Context context, String name) {
        this.name = name;
        this.threadLocal = new ThreadLocal<>();
        // Tag 0 selects this callback's behaviour; it is wrapped with tag 11 and later passed both
        // to the delegate and to StoreImpl.
        HolderCallback firstCallback = new HolderCallback(this, 0);
        FunctionWrapper wrappedCallback = new FunctionWrapper(11, firstCallback);
        // Tag 1 is the producer that turns the application context into the list fed to ListStep.
        HolderCallback listProducer = new HolderCallback(this, 1);
        DispatcherBase defaultDispatcher = CoroutineDispatchers.DEFAULT;
        ContextSet scopeContext = IoDispatcher.INSTANCE;
        SupervisorJobImpl supervisorJob = new SupervisorJobImpl();
        // Adds the supervisor job to the dispatcher context, keeping the interceptor last
        if (supervisorJob != EmptyContext.INSTANCE) {
            // Removing any element with the job's key first means an existing job is replaced, not
            // duplicated; if nothing else remains, the job alone becomes the context.
            ContextSet remaining = scopeContext.minusKey(supervisorJob.getKey());
            EmptyContext empty = EmptyContext.INSTANCE;
            if (remaining == empty) {
                scopeContext = supervisorJob;
            } else {
                // An interceptor found in the context is pulled out and re-added last, so it stays
                // the outermost pair. For example, a context holding only an interceptor leaves
                // rest empty and becomes pair(job, interceptor).
                InterceptorKey interceptorKey = InterceptorKey.INSTANCE;
                Interceptor interceptor = (Interceptor) remaining.get(interceptorKey);
                if (interceptor == null) {
                    scopeContext = new ContextPair(remaining, supervisorJob);
                } else {
                    ContextSet rest = remaining.minusKey(interceptorKey);
                    if (rest == empty) {
                        scopeContext = new ContextPair(supervisorJob, interceptor);
                    } else {
                        ContextPair pair = new ContextPair(rest, supervisorJob);
                        scopeContext = new ContextPair(pair, interceptor);
                    }
                }
            }
        }
        // A fresh JobImpl is added only when the context has no JOB element, so the scope's
        // context always carries one.
        ContextSet jobContext = scopeContext.get(JobKeys.JOB) == null ? scopeContext.plus(new JobImpl()) : scopeContext;
        ScopeImpl scope = new ScopeImpl(jobContext);
        DataStoreDelegate delegate = new DataStoreDelegate(name, wrappedCallback, listProducer, scope);
        DataStoreHandle store = delegate.instance;
        // Double-checked locking: the unlocked read skips the lock once instance is set, and the
        // second read inside the lock stops two threads from building two stores.
        if (store == null) {
            synchronized (delegate.lock) {
                if (delegate.instance == null) {
                    Context applicationContext = context.getApplicationContext();
                    // The producer runs only on first creation, with the application context
                    // rather than the caller's context.
                    List list = (List) listProducer.invoke(applicationContext);
                    ContextCallback contextCallback = new ContextCallback(applicationContext, 0, delegate);
                    Object storageShared = Storage.SHARED;
                    StorageCallback storageCallback = new StorageCallback(1, contextCallback);
                    Storage storage = new Storage(storageCallback);
                    Object handleDefault = DataStoreHandle.DEFAULT;
                    List steps = ListHelpers.listOf(new ListStep(list, null, 3));
                    StoreImpl storeImpl = new StoreImpl(storage, steps, wrappedCallback, scope);
                    DataStoreHandle inner = new DataStoreHandle(11, storeImpl);
                    // The store is wrapped twice in DataStoreHandle with tag 11; the outer handle
                    // is what the delegate publishes and every later holder reads.
                    delegate.instance = new DataStoreHandle(11, inner);
                }
                store = delegate.instance;
            }
        }
        this.dataStore = store;
    }
}
