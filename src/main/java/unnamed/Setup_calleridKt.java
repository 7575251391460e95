package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Kotlin file class of the Office/XML text extraction pieces.
 */
public final class Setup_calleridKt {

    private Setup_calleridKt() {
    }

    /**
     * The extraction check that document parsing runs between steps: the source file must be
     * unchanged and the extraction inside its time limit (CallerCardSaveTask's check).
     */
    public static class DebouncedSave extends CallerCardSaveTask {

        public DebouncedSave(File source, long length, long time, File scope, Context context, String path, String token, long started, int kind) {
            super(source, length, time, scope, context, path, token, started, kind);
        }

        /**
         * Throws when the source changed or the time limit passed.
         */
        public final void throwIfCancelled() {
            invoke();
        }
    }
}
