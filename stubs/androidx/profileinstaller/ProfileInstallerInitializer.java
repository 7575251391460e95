// Stand-in for androidx.profileinstaller's ProfileInstallerInitializer: starts the delayed profile install.
package androidx.profileinstaller;

import android.content.Context;
import android.view.Choreographer;

import unnamed.JobRunnable;

/**
 * After the first frame, hands the application context to JobRunnable kind 1, which waits 5 to 6
 * seconds and then writes the profile on a background thread.
 */
public final class ProfileInstallerInitializer {
    public final void create(Context context) {
        Context appContext = context.getApplicationContext();
        Choreographer.getInstance().postFrameCallback(frameTimeNanos -> new JobRunnable(this, appContext).run());
    }
}
