/*
 * Runs one of three background jobs, chosen by kind, and returns its result from call(). Kind 0
 * copies an image from a content URI into a temporary cache file and prepares a chat photo
 * attachment from it. Kind 1 either reads a picked document into memory or registers a download
 * destination under a random token. Any other kind prepares an attachment from an existing file.
 * Temporary and source files are deleted in finally blocks, and every throwable escaping a branch
 * is rethrown unchanged, without wrapping.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

import com.belnolia.belnolia_crm.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * target and payload hold a Uri or File and a String or FenceScopeKey depending on kind; the
 * branches cast them, so the constructor used must match the kind.
 */
public final class ContentTask implements Task {
    public final int kind;
    public final MainActivity activity;
    public final Comparable target;
    public final boolean fromPicker;
    public final Object payload;

    /**
     * Suits kind 0 and the file-based default branch, both of which read payload as a String scope
     * key.
     */
    public ContentTask(MainActivity activity, Comparable target, boolean fromPicker, String payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.target = target;
        this.fromPicker = fromPicker;
        this.payload = payload;
    }

    /**
     * Always builds kind 1, the only branch that reads payload as a FenceScopeKey.
     */
    public ContentTask(boolean fromPicker, MainActivity activity, Uri target, FenceScopeKey payload) {
        this.kind = 1;
        this.fromPicker = fromPicker;
        this.activity = activity;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final Object call() {
        try {
            switch (this.kind) {
                case 0: {
                    boolean fromPicker = this.fromPicker;
                    Context context = this.activity;
                    Uri uri = (Uri) this.target;
                    String scopeKey = (String) this.payload;
                    int initToken = MainActivity.initToken;
                    SerializablePattern photoNamePattern = ChatPhotoHelper.AI_PHOTO_NAME_PATTERN;
                    AudioPreparer audioPreparer = AudioPreparer.INSTANCE;
                    // The photo is processed only while the scope key captured when the task was
                    // made still matches the current one, so a photo picked under one business is
                    // not attached under another.
                    if (AudioPreparer.currentScopeKey(context).equals(scopeKey)) {
                        ChatPhotoHelper.trimCache(context, null, 6);
                        String mediaType = context.getContentResolver().getType(uri);
                        // A null MIME type is let through as possibly an image; any non-image type
                        // falls through to the error below.
                        if (mediaType == null || mediaType.startsWith("image/")) {
                            // The copy lives in the cache directory and is removed in the finally
                            // block whether preparation succeeds or throws.
                            File file = File.createTempFile("ai-image-src-", ".tmp", context.getCacheDir());
                            try {
                                InputStream input = context.getContentResolver().openInputStream(uri);
                                if (input == null) {
                                    throw new IllegalStateException("This photo could not be opened. Choose a file saved on your phone.");
                                }
                                // Each stream is closed directly on success, or handed to
                                // StdlibHelpers.closeFinally with the throwable before rethrowing
                                // on failure; output is closed before input.
                                try {
                                    FileOutputStream output = new FileOutputStream(Objects.requireNonNull(file));
                                    try {
                                        ChatPhotoHelper.copyWithSizeLimit(input, output);
                                    } catch (Throwable th) {
                                        StdlibHelpers.closeFinally(output, th);
                                        throw th;
                                    }
                                    output.close();
                                } catch (Throwable th) {
                                    StdlibHelpers.closeFinally(input, th);
                                    throw th;
                                }
                                input.close();
                                // A failed display-name lookup is recorded and treated as "no name".
                                Object displayName;
                                // The name is looked up only after the copy completes; a null
                                // cursor, an empty result or a null column value also yields no
                                // name.
                                try {
                                    Cursor cursor = context.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
                                    if (cursor == null) {
                                        displayName = null;
                                    } else {
                                        try {
                                            if (cursor.moveToFirst()) {
                                                String string = cursor.getString(0);
                                                if (string != null) {
                                                    // Non-null names are passed to TextHelpers.truncate
                                                    // together with 180 before use.
                                                    displayName = TextHelpers.truncate(180, string);
                                                } else {
                                                    displayName = null;
                                                }
                                            } else {
                                                displayName = null;
                                            }
                                        } catch (Throwable th) {
                                            StdlibHelpers.closeFinally(cursor, th);
                                            throw th;
                                        }
                                        cursor.close();
                                    }
                                } catch (Throwable th) {
                                    displayName = new FailedResult(th);
                                }
                                String name = displayName instanceof FailedResult ? null : (String) displayName;
                                // Returning from inside the try still runs the finally, so the
                                // temporary file is deleted after prepareAttachment has finished
                                // with it.
                                return ChatPhotoHelper.prepareAttachment(context, file, fromPicker, scopeKey, name, false, 32);
                            } finally {
                                file.delete();
                            }
                        }
                        // Reached for non-image MIME types; the return null below is hit only if
                        // this helper returns instead of throwing.
                        ArgumentErrors.throwIllegalArgumentMessage("Choose a photo or image file.");
                    } else {
                        ArgumentErrors.throwIllegalArgumentMessage("The active business changed. Select this photo again.");
                    }
                    return null;
                }
                case 1: {
                    boolean fromPicker = this.fromPicker;
                    Context context = this.activity;
                    Uri uri = (Uri) this.target;
                    FenceScopeKey node = (FenceScopeKey) this.payload;
                    int initToken = MainActivity.initToken;
                    // With fromPicker set, the branch reads the picked document into memory;
                    // otherwise it registers the URI as a pending destination.
                    if (fromPicker) {
                        SharedFileManager fileManager = SharedFileManager.INSTANCE;
                        // The identity check against node runs here, repeatedly during the copy,
                        // and once more just before the result is built.
                        SharedFileManager.requireIdentity(context, node);
                        // Only content URIs are accepted; other schemes, such as file, get the
                        // picker message.
                        if (EqualityUtils.areEqual(uri.getScheme(), "content")) {
                            ContentResolver contentResolver = context.getContentResolver();
                            Cursor query = contentResolver.query(uri, new String[]{"_display_name", "_size"}, null, null, null);
                            if (query != null) {
                                String name;
                                try {
                                    if (!query.moveToFirst()) {
                                        throw new IllegalArgumentException("This document is unavailable.");
                                    }
                                    // 20971520 is 20 x 1024 x 1024; a reported _size above it is
                                    // rejected before any bytes are read, while a null size leaves
                                    // enforcement to the running check in the loop.
                                    if (!query.isNull(1) && query.getLong(1) > 20971520) {
                                        throw new IllegalArgumentException("Choose a file smaller than 20 MB.");
                                    }
                                    String string = query.getString(0);
                                    // A missing display name falls back to "file", so
                                    // sanitizeFileName always receives a string.
                                    if (string == null) {
                                        string = "file";
                                    }
                                    name = SharedFileManager.sanitizeFileName(string);
                                } catch (Throwable th) {
                                    StdlibHelpers.closeFinally(query, th);
                                    throw th;
                                }
                                query.close();
                                String type = contentResolver.getType(uri);
                                if (type == null) {
                                    type = "";
                                }
                                String mime = SharedFileManager.safeMimeType(type);
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                byte[] bytes;
                                try {
                                    InputStream openInputStream = contentResolver.openInputStream(uri);
                                    if (openInputStream == null) {
                                        throw new IllegalStateException("This document is unavailable.");
                                    }
                                    try {
                                        byte[] buffer = new byte[65536];
                                        // Starting at 0 makes the first chunk trigger an identity
                                        // check; after that, checks run at most once per 750 ms of
                                        // elapsed realtime, e.g. chunks at 1000, 1400 and 1900 ms
                                        // check at 1000 and 1900.
                                        long nextRefreshAt = 0;
                                        while (true) {
                                            int read = openInputStream.read(buffer);
                                            if (read < 0) {
                                                break;
                                            }
                                            long now = SystemClock.elapsedRealtime();
                                            if (now >= nextRefreshAt) {
                                                SharedFileManager.requireIdentity(context, node);
                                                nextRefreshAt = now + 750;
                                            }
                                            // The total is summed as long so it cannot overflow
                                            // int. This also catches providers whose size was null
                                            // or under-reported; e.g. 20971000 bytes held plus a
                                            // 65536-byte chunk exceeds the limit.
                                            if (((long) out.size()) + ((long) read) > 20971520) {
                                                throw new IllegalArgumentException("Choose a file smaller than 20 MB.");
                                            }
                                            out.write(buffer, 0, read);
                                        }
                                    } catch (Throwable th) {
                                        StdlibHelpers.closeFinally(openInputStream, th);
                                        throw th;
                                    }
                                    openInputStream.close();
                                    // toByteArray returns its own array, so closing out afterwards
                                    // does not affect bytes.
                                    bytes = out.toByteArray();
                                } catch (Throwable th) {
                                    StdlibHelpers.closeFinally(out, th);
                                    throw th;
                                }
                                out.close();
                                SharedFileManager.requireIdentity(context, node);
                                return StdlibHelpers.mapOf(new KeyValue("name", name), new KeyValue("mime", mime), new KeyValue("bytes", bytes));
                            }
                            // Reached when the provider returns a null cursor for the name and
                            // size query.
                            CheckFailures.error("This document is unavailable.");
                        } else {
                            ArgumentErrors.throwIllegalArgumentMessage("Choose a document using the system picker.");
                        }
                        return null;
                    }
                    // pendingShareKeys is static and shared, so pruning, the size check and the
                    // insertion all happen under the SharedFileManager.INSTANCE lock and act as
                    // one step.
                    synchronized (SharedFileManager.INSTANCE) {
                        SharedFileManager.requireIdentity(context, node);
                        if (EqualityUtils.areEqual(uri.getScheme(), "content")) {
                            LinkedHashMap<String, Destination> map = SharedFileManager.pendingShareKeys;
                            Set<Map.Entry<String, Destination>> entries = map.entrySet();
                            Iterator<Map.Entry<String, Destination>> iterator = entries.iterator();
                            // Expired entries are removed before the cap is checked, so stale
                            // tokens do not count toward the 16-entry limit; an entry expires once
                            // its until time is earlier than the current elapsed realtime.
                            while (iterator.hasNext()) {
                                Map.Entry next = iterator.next();
                                boolean expired = ((Destination) next.getValue()).until < SystemClock.elapsedRealtime();
                                if (expired) {
                                    iterator.remove();
                                }
                            }
                            // With 16 live entries a new request is refused; if one of them had
                            // expired it was pruned above, leaving 15, so the new entry fits.
                            if (map.size() < 16) {
                                String value = UUID.randomUUID().toString();
                                // The token maps to the URI, the node and an expiry 300000 ms
                                // (five minutes) from now, and the random UUID string is what the
                                // caller receives.
                                map.put(value, new Destination(uri, node, SystemClock.elapsedRealtime() + 300000));
                                return value;
                            }
                            throw new IllegalArgumentException("Finish the current download first.");
                        }
                        throw new IllegalArgumentException("Choose a destination using the system picker.");
                    }
                }
                // Covers every kind other than 0 and 1; target is read as an existing File and is
                // deleted afterwards whether or not preparation succeeds.
                default: {
                    MainActivity activity = this.activity;
                    File file = (File) this.target;
                    boolean fromPicker = this.fromPicker;
                    String scopeKey = (String) this.payload;
                    int initToken = MainActivity.initToken;
                    try {
                        SerializablePattern photoNamePattern = ChatPhotoHelper.AI_PHOTO_NAME_PATTERN;
                        // Unlike kind 0, no display name is passed, the sixth argument is the
                        // inverse of fromPicker, and the last argument is 16 rather than 32.
                        return ChatPhotoHelper.prepareAttachment(activity, file, fromPicker, scopeKey, null, !fromPicker, 16);
                    } finally {
                        file.delete();
                    }
                }
            }
        } catch (Throwable thrown) {
            // Catches everything, including the unchecked exceptions thrown on purpose above, and
            // passes it on unchanged; the throw keyword only satisfies the compiler, since
            // sneakyThrow never returns normally.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked under erasure, so no ClassCastException occurs and the original
        // throwable, checked or not, leaves the method as is.
        throw (T) thrown;
    }
}
