/*
 * Thread named fonts-androidx that applies priority 10 to itself before running its runnable.
 */
package unnamed;

import android.os.Process;

public final class FontsThread extends Thread
{
    public final int priority;
    
    public FontsThread(final Runnable runnable) {
        super(runnable, "fonts-androidx");
        this.priority = 10;
    }
    
    @Override
    public final void run() {
        // This is set inside run because setThreadPriority acts on the calling thread, not on the
        // thread object that was constructed.
        Process.setThreadPriority(this.priority);
        super.run();
    }
}
