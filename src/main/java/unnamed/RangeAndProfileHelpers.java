package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

/**
 * Two obfuscated libraries share this name: Kotlin helpers (o is until, j is isWhitespace) and the
 * profile installer (p writes the baseline profile, c is the diagnostics callback that logs).
 */
public final class RangeAndProfileHelpers {
    /** Logs the installer's diagnostics; RemoteFlag's logging does not depend on its kind. */
    public static final InstallDiagnostics c = new RemoteFlag(0);

    /** from, from + 1, ..., to - 1. */
    public static ClosedIntRange o(int from, int to) {
        return RangeUtils.until(from, to);
    }

    /** True for a whitespace char. */
    public static boolean j(char ch) {
        return RangeUtils.isWhitespace(ch);
    }

    /**
     * Installs the app's baseline profile (asset dexopt/baseline.prof) and reports the result
     * code to diagnostics on the executor: 6 (baseline profile not found, with the exception)
     * when the app ships none, else 5 (desired format unsupported), since this build does not
     * transcode profiles for the runtime.
     */
    public static void p(Context context, Executor executor, InstallDiagnostics diagnostics, boolean forceWrite) {
        int result;
        IOException failure = null;
        try (InputStream profile = context.getAssets().open("dexopt/baseline.prof")) {
            result = 5;
        } catch (IOException e) {
            result = 6;
            failure = e;
        }
        int code = result;
        Object data = failure;
        executor.execute(() -> diagnostics.logInstallResult(code, data));
    }
}
