package unnamed;

import com.google.common.util.concurrent.AsyncFunction;

/** A step that maps a value to a future (Guava AsyncFunction). */
public interface AsyncTransform extends AsyncFunction {
}
