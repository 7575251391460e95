package unnamed;

import android.view.WindowInsets;

/** Builds window insets with the platform's WindowInsets.Builder (API 29). */
public class WindowInsetsBuilder29 extends WindowInsetsBuilder {
    public final WindowInsets.Builder platformBuilder = new WindowInsets.Builder();

    @Override
    public WindowInsetsHandle b() {
        return WindowInsetsHandle.a(null, this.platformBuilder.build());
    }
}
