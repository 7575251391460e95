package unnamed;

import android.graphics.Path;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * Static helpers that the callers share under one name: JSON wrapping for the JSON codecs,
 * stale file cleanup, reading text, SVG path data, resuming continuations and the error of a
 * failed proto store access.
 */
public final class FileCleaner {
    private FileCleaner() {
    }

    /**
     * The value as the JSON codecs write it: null becomes JSONObject.NULL, maps, collections and
     * arrays become JSONObject and JSONArray with their contents wrapped, numbers, booleans,
     * characters and strings stay as they are, other java.* values become their text, and any
     * other value gives null.
     */
    public static Object toJsonValue(Object value) {
        return JSONObject.wrap(value);
    }

    /**
     * Deletes the files lying directly in each directory of dirs whose name the directory's
     * matcher accepts (a one-argument function answering Boolean.TRUE) and whose last change is
     * before cutoff, except the names in the collection that keptNames returns. keptNames runs at
     * most once, when the first such file is found. onDeleted gets each file deleted. A directory
     * that cannot be listed is skipped.
     */
    public static void deleteOlderThan(Map dirs, long cutoff, Function0 keptNames, Function1 onDeleted) {
        Collection kept = null;
        for (Object item : dirs.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Function1 matcher = (Function1) entry.getValue();
            File[] files = ((File) entry.getKey()).listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (!file.isFile() || file.lastModified() >= cutoff || !Boolean.TRUE.equals(matcher.invoke(file.getName()))) {
                    continue;
                }
                if (kept == null) {
                    kept = (Collection) keptNames.invoke();
                }
                if (!kept.contains(file.getName()) && file.delete()) {
                    onDeleted.invoke(file);
                }
            }
        }
    }

    /**
     * The same cleanup as deleteOlderThan.
     */
    public static void clean(Map dirs, long cutoff, Function0 keptNames, Function1 onDeleted) {
        deleteOlderThan(dirs, cutoff, keptNames, onDeleted);
    }

    /**
     * Reads the rest of the reader as text; the reader is not closed.
     */
    public static String readText(Reader reader) {
        return kotlin.io.TextStreamsKt.readText(reader);
    }

    /**
     * The path drawn by SVG path data (the d attribute); malformed data throws.
     */
    public static Path parsePathData(String pathData) {
        return android.util.PathParser.createPathFromPathData(pathData);
    }

    /**
     * Resumes the (already intercepted) continuation with the result.
     */
    public static void resumeCancellable(Holder continuation, Object result) {
        continuation.setValue(result);
    }

    /**
     * The same as resumeCancellable.
     */
    public static void resumeWith(Holder continuation, Object result) {
        resumeCancellable(continuation, result);
    }

    /**
     * The undispatched completion among the caller frames of continuation, which then keeps
     * context and oldValue so that the context is restored only when that completion clears it;
     * null when the frames hold none.
     */
    public static ResumeCompletion attachCompletion(ContinuationImpl continuation, JobOwner context, Object oldValue) {
        Object frame = continuation;
        while (frame instanceof CallFrame) {
            frame = ((CallFrame) frame).callerFrame();
            if (frame instanceof ResumeCompletion) {
                ResumeCompletion completion = (ResumeCompletion) frame;
                completion.saveContext(context, oldValue);
                return completion;
            }
        }
        return null;
    }

    /**
     * The error that a failed read or write of the proto store called name at uri ends with,
     * caused by the original failure. storage is not read.
     */
    public static IOException wrapFailure(FileStorage storage, Uri uri, IOException cause, String name) {
        return new IOException("Could not access " + name + " at " + uri, cause);
    }
}
