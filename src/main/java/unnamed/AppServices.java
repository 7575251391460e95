package unnamed;

import android.content.Context;

/** Name of {@link AppMeasurementRuntime} used by the logging pieces. */
public class AppServices extends AppMeasurementRuntime {
    protected AppServices(Context context) {
        super(context);
    }

    public static void checkComponent(Object component) {
        AppMeasurementRuntime.requireInitialized(component);
    }

    public static void checkLogger(Object logger) {
        AppMeasurementRuntime.requireInitialized(logger);
    }
}
