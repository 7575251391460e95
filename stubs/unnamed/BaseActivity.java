// Stand-in for the Flutter embedding's FlutterActivity: an Activity that gets its engine in onCreate and lets the subclass configure it.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * In onCreate it takes the engine from provideFlutterEngine, or makes its own when that returns
 * null, keeps it in engine and hands it to configureFlutterEngine, where the subclass sets up
 * its channels. The other lifecycle methods are Activity's.
 */
public abstract class BaseActivity extends Activity {
    public EngineInstance engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EngineInstance provided = provideFlutterEngine(this);
        this.engine = provided != null ? provided : new EngineInstance(getApplicationContext(), null, new EngineSettings());
        configureFlutterEngine(this.engine);
    }

    /**
     * The engine this activity uses; null (the default) makes the activity create its own.
     */
    public EngineInstance provideFlutterEngine(Context context) {
        return null;
    }

    public abstract void configureFlutterEngine(EngineInstance engine);
}
