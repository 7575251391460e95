package unnamed;

import android.content.Context;

/** The class every measurement runtime is made as (AppMeasurementRuntime.getInstance). */
public final class AppRuntime extends AppServices {
    public AppRuntime(Context context) {
        super(context);
    }

    public static void ensureActive(BaseLogHandler component) {
        AppMeasurementRuntime.requireActive(component);
    }

    public static void ensureInitialized(Object component) {
        AppMeasurementRuntime.requireInitialized(component);
    }
}
