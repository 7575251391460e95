package unnamed;

import android.content.Context;

/**
 * The process's measurement runtime: one object holding every measurement component. Events are
 * kept on the device only; nothing is uploaded. It is made only as an {@link AppRuntime} (see
 * getInstance), so it can be cast to each of its names (AppServices, AppRuntime).
 */
public class AppMeasurementRuntime {
    public static AppMeasurementRuntime instance;

    public final Context context;
    public final Context appContext;
    public final TaskQueue taskQueue;
    public final DiagLogger logger;
    public final RuntimeConfig config;
    public final PersistedConfig persistedConfig;
    public final AppConfig appConfig;
    public final AnalyticsUtils utils;
    public final AnalyticsTracker tracker;
    public final BundleBuilder bundleBuilder;
    public final SessionHelper sessionHelper;
    public final EventRecorder recorder;
    public final SessionRecorder sessionRecorder;
    public final UploadScheduler uploadScheduler;
    /** Measurement storage, kept in memory (Storage without a callback). */
    public final Storage storage;
    /** Whether the tracker records events: the app's analytics consent (off until given). */
    public volatile boolean collectionEnabled;

    /** Builds every component and marks them initialized only once all of them exist. */
    protected AppMeasurementRuntime(Context context) {
        this.context = context;
        Context application = context.getApplicationContext();
        this.appContext = application != null ? application : context;
        this.taskQueue = new TaskQueue();
        this.logger = new DiagLogger(this);
        this.config = new RuntimeConfig();
        this.persistedConfig = new PersistedConfig(this);
        this.appConfig = new AppConfig(this);
        this.utils = new AnalyticsUtils();
        this.tracker = new AnalyticsTracker(this);
        this.bundleBuilder = new BundleBuilder();
        this.sessionHelper = new SessionHelper(this);
        this.recorder = new EventRecorder(this);
        this.sessionRecorder = new SessionRecorder(this);
        this.uploadScheduler = new UploadScheduler(this);
        this.storage = new Storage(null);
        this.persistedConfig.initialized = true;
        this.tracker.initialized = true;
        this.sessionHelper.initialized = true;
        this.recorder.initialized = true;
        this.sessionRecorder.initialized = true;
        this.uploadScheduler.initialized = true;
    }

    /** The runtime of this process, made for the application context on the first call. */
    public static synchronized AppMeasurementRuntime getInstance(Context context) {
        if (instance == null) {
            Context application = context.getApplicationContext();
            instance = new AppRuntime(application != null ? application : context);
        }
        return instance;
    }

    public final SessionRecorder getSessionRecorder() {
        return this.sessionRecorder;
    }

    public final UploadScheduler getUploadScheduler() {
        return this.uploadScheduler;
    }

    /** Throws IllegalStateException("Component not created") for null; any other value passes. */
    public static void requireInitialized(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    /** Like requireInitialized, and the component must also be initialized. */
    public static void requireActive(BaseLogHandler component) {
        requireInitialized(component);
        if (!component.initialized) {
            throw new IllegalStateException("Component not initialized: " + component.getClass());
        }
    }

    /** The storage must exist (requireInitialized). */
    public static void requireReady(Object storage) {
        requireInitialized(storage);
    }
}
