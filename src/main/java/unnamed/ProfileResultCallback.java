package unnamed;

import java.util.concurrent.Executor;

/** The executor a LayoutSource delivers its layout callbacks on. */
public interface ProfileResultCallback extends Executor {
}
