/*
 * Turns a library file into a small PNG thumbnail, a larger readable image, or text plus an
 * extraction summary for AI use, and keeps the images in a "media-previews" folder under the app
 * cache directory. Linked videos go straight to ContentExtractor. Every other build first runs
 * getVerifiedFile against a scope key captured once, resolves an extension from the stored MIME
 * type or the file name, and dispatches to a renderer: sampled and EXIF-rotated images, one PDF
 * page, one video frame, a small SVG subset, or text drawn onto a page from plain files and Office
 * zip parts. The scope check runs again before output is written and before results are returned.
 * Both build methods then trim the shared folder by total size, and clearPreviewCache empties it.
 * The instance methods are synchronized on the singleton, and the static helpers apply their own
 * size, depth and event limits.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.pdf.PdfRenderer;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Xml;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.CodingErrorAction;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class MediaPreviews {
    /**
     * The single shared instance. Its methods are synchronized, so every call through it takes one
     * lock, and a cache clear cannot interleave with a preview being written.
     */
    public static final MediaPreviews INSTANCE = new MediaPreviews();
    /**
     * The same object as INSTANCE.
     */
    public static final MediaPreviews instance = INSTANCE;

    /**
     * Maps a MIME type to the extension used for dispatch. Both build methods consult it first and
     * use the file's own extension only when the resolved type is absent here. For example, a file
     * named x.txt whose stored type is image/png is handled as png. Extensions such as 3gp, md or
     * bmp can only come from the file name.
     */
    public static final Map extensionsByMime = MapUtils.mapOf(
            new Pair("application/pdf", "pdf"),
            new Pair("image/svg+xml", "svg"),
            new Pair("image/jpeg", "jpg"),
            new Pair("image/png", "png"),
            new Pair("image/webp", "webp"),
            new Pair("image/gif", "gif"),
            new Pair("image/heic", "heic"),
            new Pair("video/mp4", "mp4"),
            new Pair("video/webm", "webm"),
            new Pair("video/quicktime", "mov"),
            new Pair("text/plain", "txt"),
            new Pair("text/csv", "csv"),
            new Pair("application/json", "json"),
            new Pair("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx"),
            new Pair("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx"),
            new Pair("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx")
    );

    /**
     * Clears ContentExtractor's cache first, then deletes the PNG and JPEG files that both build
     * methods leave in the shared folder. Canonical paths are compared, so the folder must
     * resolve, through any symbolic link, to a direct child of the resolved cache directory. An
     * entry that fails the check throws at that point: entries handled before it stay deleted and
     * later ones stay in place.
     */
    public synchronized void clearPreviewCache(Context context) throws IOException {
        ContentExtractor.INSTANCE.clearExtractionCache(context);
        File root = new File(context.getCacheDir(), "media-previews").getCanonicalFile();
        // If the resolved root is not directly inside the resolved cache directory, nothing is
        // deleted.
        if (!Equality.areEqual(root.getParentFile(), context.getCacheDir().getCanonicalFile())) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // listFiles gives null when the folder does not exist yet, which leaves nothing to clear.
        File[] files = root.listFiles();
        if (files != null) {
            for (File file : files) {
                // A subdirectory, or an entry whose canonical parent is not the root, stops the
                // cleanup with an exception instead of being skipped.
                if (!Equality.areEqual(file.getCanonicalFile().getParentFile(), root) || !file.isFile()) {
                    throw new IllegalArgumentException("Unexpected preview cache entry.");
                }
                // A failed delete counts as an error only when the file still exists, so an entry
                // that disappeared in the meantime is accepted.
                if (!file.delete() && file.exists()) {
                    throw new IllegalArgumentException(
                            "A private preview could not be removed. Try the cleanup again.");
                }
            }
        }
    }

    /**
     * Returns a map for one preview. With aiContext false it holds path, mime, kind and label for
     * a cached thumbnail whose longer edge is at most 512. With aiContext true it holds text,
     * previewPath, label and an extraction summary, and PDFs, videos and Office files are handed
     * to ContentExtractor. Checked exceptions leave through rethrowUnchecked without being
     * wrapped.
     */
    public synchronized Map buildPreview(
            Context context,
            String path,
            String mime,
            boolean aiContext,
            Map request
    ) {
        try {
            // A linked video is accepted only in AI context and only when the requested type is
            // one of five video extensions. A missing or non-string value becomes null and fails
            // the set check. This branch returns before getVerifiedFile and the cache are touched.
            if (aiContext && request.get("linkedVideoType") != null) {
                Object requested = request.get("linkedVideoType");
                String linkedType = requested instanceof String ? (String) requested : null;
                if (!ListUtils.containsItem(
                        ArraySets.setOf(new String[]{"mp4", "webm", "mov", "3gp", "m4v"}),
                        linkedType
                )) {
                    throw new IllegalArgumentException("Unsupported linked video.");
                }
                return ContentExtractor.INSTANCE.extractContent(context, path, linkedType, request);
            }
            // The scope key is read once and passed to every later getVerifiedFile call, so a
            // business switch between steps shows up as a mismatch instead of mixing two scopes.
            String scope = AudioPreparer.currentScopeKey(context);
            File source = getVerifiedFile(context, path, scope);
            // AI previews allow a longer edge of 1536 pixels and viewer thumbnails 512. The value
            // feeds image decoding, PDF rendering and the cache key.
            int maxEdge = aiContext ? 1536 : 512;
            String resolvedMime = resolveMimeType(context, path);
            // A resolved type missing from extensionsByMime, including application/octet-stream,
            // falls back to the lower-cased file extension.
            String extension = (String) extensionsByMime.get(resolvedMime);
            if (extension == null) {
                extension = KotlinFiles.extensionOf(source).toLowerCase(Locale.ROOT);
            }
            String extension2;
            // Groups the extension into a kind that picks the renderer and the label. Anything
            // unlisted, including an empty extension, becomes fallback and gets no rendered image.
            switch (extension) {
                case "pdf":
                    extension2 = "pdf";
                    break;
                case "3gp":
                case "m4v":
                case "mp4":
                case "mov":
                case "webm":
                    extension2 = "video";
                    break;
                case "docx":
                case "pptx":
                case "xlsx":
                    extension2 = "document";
                    break;
                case "md":
                case "csv":
                case "log":
                case "tsv":
                case "txt":
                case "json":
                    extension2 = "text";
                    break;
                case "bmp":
                case "gif":
                case "jpg":
                case "png":
                case "svg":
                case "heic":
                case "heif":
                case "jpeg":
                case "webp":
                    extension2 = "image";
                    break;
                default:
                    extension2 = "fallback";
                    break;
            }
            // In AI context, PDFs, videos and Office files are summarised by ContentExtractor with
            // the original extension. The rendering switch below therefore meets these three kinds
            // only in viewer mode.
            if (aiContext
                    && ArraySets.setOf(new String[]{"pdf", "video", "document"}).contains(extension2)) {
                return ContentExtractor.INSTANCE.extractContent(context, path, extension, request);
            }
            // The cache key covers the business scope, the file's identity and the requested size
            StringBuilder sb = new StringBuilder();
            sb.append(scope);
            sb.append('|');
            sb.append(path);
            sb.append('|');
            sb.append(extension);
            sb.append('|');
            sb.append(maxEdge);
            sb.append('|');
            // Size and modification time are part of the key, so an edited file misses its old
            // entry. The fixed trailing tag is part of every key, so changing it changes all keys.
            sb.append(source.length());
            sb.append('|');
            sb.append(source.lastModified());
            sb.append('|');
            sb.append(KotlinTextUtils.truncate(1000, mime));
            sb.append("|v4");
            String base = sb.toString();
            // The key text is SHA-256 hashed and turned into text through Hex.toHex. Equal inputs
            // therefore always give the same PNG name, which is what lets a later call find and
            // reuse the file.
            byte[] digestBytes = MessageDigest.getInstance("SHA-256").digest(base.getBytes(Charsets.UTF_8));
            String hash = Hex.toHex(digestBytes, "", new DispatchFunction(21), 30);
            File dir = new File(context.getCacheDir(), "media-previews");
            // mkdirs runs on every call and leaves an existing folder as it is.
            dir.mkdirs();
            File destination = new File(dir, hash + ".png");
            // text stays empty unless a document or text file is read, and it reaches the result
            // only in AI context.
            String text = "";
            String label = extension2.equals("pdf") ? "First page"
                    : extension2.equals("video") ? "Video frame"
                    : extension2.equals("document") ? "Content preview"
                    : extension2.equals("image") ? "Image preview"
                    : extension2.equals("text") ? "Text preview"
                    : "Open with a viewer";
            // The default summary for kinds that render nothing. It also stays in place on a
            // viewer-mode cache hit, because the rendering switch is skipped then.
            Map extraction = MapUtils.mapOf(
                    Entries.of("status", "unavailable"),
                    Entries.of("scope", "This file has no supported AI preview."),
                    Entries.of("readCharacters", 0)
            );

            try {
                // A cached PNG is reused only in viewer mode. AI requests always render again, so
                // their text and extraction summary come from the file instead of the defaults.
                if (!destination.isFile() || aiContext) {
                    Bitmap rendered = null;
                    switch (extension2) {
                        case "image":
                            // These five extensions are reported as partial because only one still
                            // is decoded. The other image extensions count as complete.
                            boolean animatedOrHeavy = ArraySets.setOf(new String[]{"gif", "webp", "heic", "heif", "svg"})
                                    .contains(extension);
                            extraction = MapUtils.mapOf(
                                    Entries.of("status", animatedOrHeavy ? "partial" : "complete"),
                                    Entries.of(
                                            "scope",
                                            animatedOrHeavy
                                                    ? "One visual preview; additional frames or layers are not read."
                                                    : "Full image frame resized for AI review; the original is retained."
                                    ),
                                    Entries.of("readCharacters", 0)
                            );
                            // SVG goes to the restricted renderer at a fixed 512 square. Other
                            // images are sampled down toward maxEdge.
                            rendered = extension.equals("svg")
                                    ? renderSvg(source)
                                    : loadImageBitmap(source, maxEdge);
                            break;
                        case "video":
                            extraction = MapUtils.mapOf(
                                    Entries.of("status", "partial"),
                                    Entries.of("scope", "One video frame. Audio and the remaining video are not read."),
                                    Entries.of("readCharacters", 0)
                            );
                            rendered = extractVideoFrame(source);
                            break;
                        case "pdf":
                            // renderPdfPage returns the bitmap and the page count as a pair. Only
                            // a one-page file is complete: a 12-page PDF reports partial with
                            // "page 1 of 12".
                            Pair pair = renderPdfPage(source, 0, maxEdge);
                            Bitmap first = (Bitmap) pair.first;
                            int total = ((Number) pair.second).intValue();
                            extraction = MapUtils.mapOf(
                                    Entries.of("status", total == 1 ? "complete" : "partial"),
                                    Entries.of(
                                            "scope",
                                            "Visual preview of page 1 of " + total
                                                    + ". Embedded text is not extracted."
                                    ),
                                    Entries.of("readCharacters", 0),
                                    Entries.of("readPages", 1),
                                    Entries.of("totalPages", total)
                            );
                            rendered = first;
                            break;
                        case "document":
                            // The Office text is drawn onto a page headed by the upper-case
                            // extension, for example DOCX.
                            text = extractOfficeText(source, extension);
                            String areaScope = Equality.areEqual(extension, "docx")
                                    ? "Main document text only; headers, drawings and other parts are not read."
                                    : Equality.areEqual(extension, "xlsx")
                                    ? "First worksheet text only; other sheets, charts and formatting are not read."
                                    : "First slide text only; other slides and images are not read.";
                            String list = text;
                            extraction = MapUtils.mapOf(
                                    Entries.of("status", KotlinTextUtils.isBlankText(list) ? "unavailable" : "partial"),
                                    Entries.of("scope", areaScope + " Extracted " + list.length() + " characters, limited to 12000."),
                                    Entries.of("readCharacters", list.length())
                            );
                            String string = extension.toUpperCase(Locale.ROOT);
                            rendered = renderTextPage(list, string);
                            break;
                        case "text":
                            // readTextFile returns the text and whether it was read to the end
                            // within the limits. Only a complete read records totalCharacters.
                            Pair read = readTextFile(source);
                            text = (String) read.first();
                            // A mutable map is built here because totalCharacters is added only
                            // conditionally. It is then passed through MapUtils.unmodifiable.
                            OrderedMap array = new OrderedMap(8);
                            array.put("status", ((Boolean) read.second).booleanValue() ? "complete" : "partial");
                            array.put(
                                    "scope",
                                    ((Boolean) read.second).booleanValue()
                                            ? ("Entire UTF-8 text, " + text.length() + " characters.")
                                            : ("First " + text.length()
                                            + " characters of UTF-8 text, within 12 KiB; remaining content is not read.")
                            );
                            array.put("readCharacters", text.length());
                            if (((Boolean) read.second).booleanValue()) {
                                array.put("totalCharacters", text.length());
                            }
                            extraction = MapUtils.unmodifiable(array);
                            String string2 = text;
                            String string3 = extension.toUpperCase(Locale.ROOT);
                            rendered = renderTextPage(string2, string3);
                            break;
                        default:
                            rendered = null;
                            break;
                    }
                    // When no bitmap was produced, nothing is written, and the viewer result later
                    // reports kind fallback with a null path.
                    if (rendered != null) {
                        try {
                            // The scope is checked again right before writing. A failure here
                            // lands in the catches below like any other rendering error.
                            getVerifiedFile(context, path, scope);
                            FileOutputStream output = new FileOutputStream(destination);
                            try {
                                // PNG is lossless, so the quality argument of 90 has no effect on
                                // the output.
                                rendered.compress(Bitmap.CompressFormat.PNG, 90, output);
                            } catch (Throwable e) {
                                // The stream is closed with the pending error before that error is
                                // rethrown, so the file handle is released on failure too.
                                MapUtils.closeFinally(output, e);
                                throw e;
                            }
                            MapUtils.closeFinally(output, null);
                            // Oversized previews are written again at half size
                            if (destination.length() > 4194304L) {
                                // Halves each side, keeping at least one pixel, which cuts the
                                // pixel count to about a quarter. For example, 1536x1152 becomes
                                // 768x576. The smaller bitmap overwrites the same file and is
                                // recycled right after.
                                Bitmap scaled = Bitmap.createScaledBitmap(
                                        rendered,
                                        Math.max(1, rendered.getWidth() / 2),
                                        Math.max(1, rendered.getHeight() / 2),
                                        true
                                );
                                try {
                                    FileOutputStream output2 = new FileOutputStream(destination);
                                    try {
                                        scaled.compress(Bitmap.CompressFormat.PNG, 90, output2);
                                    } catch (Throwable e) {
                                        MapUtils.closeFinally(output2, e);
                                        throw e;
                                    }
                                    MapUtils.closeFinally(output2, null);
                                } finally {
                                    scaled.recycle();
                                }
                            }
                        } finally {
                            // The rendered bitmap is recycled whether or not the write succeeded;
                            // nothing after this point reads it.
                            rendered.recycle();
                        }
                    }
                }
            } catch (SecurityException e) {
                throw e;
            } catch (Exception e) {
                label = "Preview unavailable · open with a viewer";
                text = "";
                extraction = MapUtils.mapOf(
                        Entries.of("status", "failed"),
                        Entries.of("scope", "This file could not be read safely."),
                        Entries.of("readCharacters", 0)
                );
                if (aiContext) {
                    destination.delete();
                }
            } catch (OutOfMemoryError e) {
                label = "Large file · open with a viewer";
                text = "";
                extraction = MapUtils.mapOf(
                        Entries.of("status", "failed"),
                        Entries.of("scope", "This file exceeds the local preview memory limit."),
                        Entries.of("readCharacters", 0)
                );
                if (aiContext) {
                    destination.delete();
                }
            }

            // Unlike the check before writing, this one sits outside the rendering catches, so a
            // scope change here ends the call.
            getVerifiedFile(context, path, scope);
            File[] entries = dir.listFiles();
            if (entries != null) {
                // Collects every other file in the folder. That includes files written by
                // buildReadablePreview, so both kinds share one budget.
                ArrayList olderFiles = new ArrayList();
                for (File entry : entries) {
                    if (entry.isFile() && !Equality.areEqual(entry.getName(), destination.getName())) {
                        olderFiles.add(entry);
                    }
                }
                // The comparator passed to sortedWith sets the order, and files earlier in that
                // order are the ones kept.
                Iterable sorted = ListUtils.sortedWith(olderFiles, new Comparators(12));
                // The running total starts with the new preview. Its size always counts against
                // the budget, and it is never itself a deletion candidate.
                long total = destination.length();
                int kept = 0;

                // Keep at most 150 other previews and 40 MiB in total
                for (Object item : sorted) {
                    // kept is an int. The negative-index check catches the counter wrapping past
                    // Integer.MAX_VALUE.
                    int index = kept++;
                    if (index < 0) {
                        ArrayUtils.throwCountOverflow();
                    }

                    File old = (File) item;
                    total += old.length();
                    // The total also grows by files already deleted, so once it passes 40 MiB
                    // every remaining file is removed. Example: with a 1 MiB new preview and 1 MiB
                    // others, the total reaches 41 MiB at the fortieth other file. That file and
                    // all after it are deleted, even though fewer than 150 were seen.
                    if (index >= 150 || total > 41943040L) {
                        old.delete();
                    }
                }
            }

            Map result;
            if (aiContext) {
                Pair[] aiEntries = new Pair[4];
                // The AI text is capped at 12000 characters. previewPath is null when no image was
                // written or when it was removed after a failure.
                String truncatedText = KotlinTextUtils.truncate(12000, text);
                aiEntries[0] = Entries.of("text", truncatedText);
                File previewFile;
                if (destination.isFile()) {
                    previewFile = destination;
                } else {
                    previewFile = null;
                }

                aiEntries[1] = Entries.of("previewPath", previewFile != null ? previewFile.getAbsolutePath() : null);
                aiEntries[2] = Entries.of("label", label);
                aiEntries[3] = Entries.of("extraction", extraction);
                result = MapUtils.mapOf(aiEntries);
            } else {
                Pair[] viewerEntries = new Pair[4];
                File previewFile;
                if (destination.isFile()) {
                    previewFile = destination;
                } else {
                    previewFile = null;
                }

                viewerEntries[0] = Entries.of("path", previewFile != null ? previewFile.getAbsolutePath() : null);
                // The mime stays image/png even when no file exists and path is null.
                viewerEntries[1] = Entries.of("mime", "image/png");
                String kind;
                // kind drops to fallback whenever there is no file, so the viewer result never
                // pairs a renderer kind with a null path.
                if (!destination.isFile()) {
                    kind = "fallback";
                } else {
                    kind = extension2;
                }

                viewerEntries[2] = Entries.of("kind", kind);
                viewerEntries[3] = Entries.of("label", label);
                result = MapUtils.mapOf(viewerEntries);
            }

            return result;
        } catch (Throwable thrown) {
            // Any throwable, checked or not, leaves unchanged through rethrowUnchecked.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Produces a large image whose longer edge is at most 4096, for raster images and the first
     * PDF page only. Other types throw with a hint to use a viewer. It always renders, overwrites
     * the file for its key, and returns the written image's MIME type and pixel size.
     */
    public synchronized Map buildReadablePreview(
            Context context,
            String path,
            String mime
    ) throws IOException, NoSuchAlgorithmException {
        String scope = AudioPreparer.currentScopeKey(context);
        File source = getVerifiedFile(context, path, scope);
        String extension = (String) extensionsByMime.get(resolveMimeType(context, path));
        if (extension == null) {
            extension = KotlinFiles.extensionOf(source).toLowerCase(Locale.ROOT);
        }

        // bmp and heif are accepted here even though extensionsByMime has no entry for them; they
        // can only arrive through the file's own extension.
        if (!ArraySets.setOf(new String[]{"jpg", "jpeg", "png", "webp", "gif", "bmp", "heic", "heif", "pdf"})
                .contains(extension)) {
            throw new IllegalArgumentException("Open this document with its compatible viewer.");
        }
        Bitmap bitmap;
        if (extension.equals("pdf")) {
            // Only the bitmap half of the pair is used; the page count is dropped.
            bitmap = (Bitmap) renderPdfPage(source, 0, 4096).first;
        } else {
            bitmap = loadImageBitmap(source, 4096);
        }

        try {
            // The scope is rechecked after the heavy render and before anything is written.
            getVerifiedFile(context, path, scope);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            StringBuilder hashInput = new StringBuilder();
            // The fixed "readable" prefix keeps these keys apart from buildPreview's keys for the
            // same file, since both write into the same folder.
            hashInput.append("readable|");
            hashInput.append(scope);
            hashInput.append('|');
            hashInput.append(path);
            hashInput.append('|');
            hashInput.append(source.length());
            hashInput.append('|');
            hashInput.append(source.lastModified());
            hashInput.append('|');
            hashInput.append(KotlinTextUtils.truncate(1000, mime));
            byte[] hashInputBytes = hashInput.toString().getBytes(Charsets.UTF_8);
            byte[] hashBytes = digest.digest(hashInputBytes);
            String hash = Hex.toHex(hashBytes, "", new DispatchFunction(22), 30);
            File directory = new File(context.getCacheDir(), "media-previews");
            directory.mkdirs();
            File previewFile = new File(directory, hash + ".png");
            String mimeType = "image/png";
            FileOutputStream stream = new FileOutputStream(previewFile);
            try {
                // If compress returns false, no image was written. That case becomes an exception
                // instead of a returned path to an empty file.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                    throw new IllegalStateException("Check failed.");
                }
            } catch (Throwable e) {
                MapUtils.closeFinally(stream, e);
                throw e;
            }
            // The stream is closed explicitly only on success; the catch above closes it on
            // failure.
            stream.close();

            // A PNG above 20 MiB is replaced by a JPEG
            if (previewFile.length() > 20971520L) {
                // The PNG is deleted before the JPEG is written under the .jpg name, so the
                // returned path and the returned mime change together.
                if (!previewFile.delete()) {
                    throw new IllegalStateException("Check failed.");
                }

                previewFile = new File(directory, hash + ".jpg");
                mimeType = "image/jpeg";
                FileOutputStream jpegStream = new FileOutputStream(previewFile);
                try {
                    // JPEG at quality 94 trades some fidelity for a much smaller file than
                    // lossless PNG.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 94, jpegStream)) {
                        throw new IllegalStateException("Check failed.");
                    }
                } catch (Throwable e) {
                    MapUtils.closeFinally(jpegStream, e);
                    throw e;
                }
                jpegStream.close();
            }

            try {
                // If the scope check fails after writing, the new file is deleted before the error
                // continues, so no image is left for a file that failed the check.
                getVerifiedFile(context, path, scope);
            } catch (Exception e) {
                previewFile.delete();
                throw e;
            }
            File[] generatedFiles = directory.listFiles();
            if (generatedFiles != null) {
                ArrayList others = new ArrayList();
                for (File generated : generatedFiles) {
                    // File.equals compares paths, so the file just written is skipped whether it
                    // ended as .png or .jpg.
                    if (generated.isFile() && !generated.equals(previewFile)) {
                        others.add(generated);
                    }
                }
                Iterable sorted = ListUtils.sortedWith(others, new Comparators(13));
                long total = previewFile.length();

                for (Object item : sorted) {
                    File old = (File) item;
                    total += old.length();
                    // There is no count cap here, only an 80 MiB total that includes the new file.
                    // As in buildPreview, once the total is passed, every later file in sorted
                    // order is deleted. Example: with a 30 MiB new file and 20 MiB others, the
                    // total reaches 90 MiB at the third other file, which is deleted along with
                    // all after it.
                    if (total > 83886080L) {
                        old.delete();
                    }
                }
            }

            String absolutePath = previewFile.getAbsolutePath();
            String label;
            if (extension.equals("pdf")) {
                label = "Readable first page";
            } else {
                label = "Readable image · original retained";
            }

            return MapUtils.mapOf(
                    new Pair("path", absolutePath),
                    new Pair("mime", mimeType),
                    new Pair("width", bitmap.getWidth()),
                    new Pair("height", bitmap.getHeight()),
                    new Pair("label", label)
            );
        } finally {
            // The recycle also runs when writing or the scope check throws, so the up-to-4096
            // bitmap never outlives the call.
            bitmap.recycle();
        }
    }

    /**
     * Prefers the MIME type stored for this exact path in the media list from crm.bin. That type
     * is used when it has the type/subtype token form and is not application/octet-stream;
     * otherwise the type is guessed from an extension. Example: with an empty stored type and the
     * name Report.PDF, the extension pdf maps to application/pdf.
     */
    public static String resolveMimeType(Context context, String path) {
        try {
            String stored = LocalDataStore.INSTANCE.read(context, "crm.bin");
            // A missing store is parsed as "{}". That gives no media array, an empty range, and no
            // match.
            JSONArray media = new JSONObject(stored == null ? "{}" : stored).optJSONArray("media");
            IndexRange range = Ranges.until(0, media != null ? media.length() : 0);
            ArrayList metadata = new ArrayList();
            IndexRangeIterator iterator = (IndexRangeIterator) range.iterator();
            while (iterator.hasNext) {
                int index = iterator.nextInt();
                JSONObject object = media != null ? media.optJSONObject(index) : null;
                if (object != null) {
                    metadata.add(object);
                }
            }
            JSONObject firstObject = null;
            // Only the first entry with this path is used; later duplicates are ignored.
            for (int i = 0; i < metadata.size(); i++) {
                JSONObject candidate = (JSONObject) metadata.get(i);
                if (Equality.areEqual(candidate.optString("path"), path)) {
                    firstObject = candidate;
                    break;
                }
            }
            String declared;
            if (firstObject != null) {
                declared = firstObject.optString("mime");
            } else {
                declared = null;
            }
            // declared is null only when there is no entry, because org.json's optString returns
            // "" for a missing key.
            if (declared == null) {
                declared = "";
            }
            Pattern mimePattern = Pattern.compile(
                    "[A-Za-z0-9!#$&^_.+-]+/[A-Za-z0-9!#$&^_.+-]+"
            );
            // The pattern needs non-empty token runs on both sides of a single slash. So
            // "image/png" passes, while "image" or "text/plain; charset=utf-8" fall through to
            // guessing.
            if (mimePattern.matcher(declared).matches() && !declared.equals("application/octet-stream")) {
                return declared;
            }
            // Otherwise guess from the stored display name, or the path, by extension
            if (firstObject != null) {
                String name = firstObject.optString("name");
                // The stored display name replaces the path only when it contains a dot. Otherwise
                // the path's own extension is used.
                if (name != null && KotlinTextUtils.containsChar(name, '.')) {
                    path = name;
                }
            }

            // Takes the text after the last dot, or an empty string when there is none,
            // lower-cased before the lookup.
            String extension = KotlinTextUtils.substringAfterLast(path, '.', "")
                    .toLowerCase(Locale.ROOT);
            String fromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (fromExtension == null) {
                // An unknown extension gives application/octet-stream. extensionsByMime has no
                // entry for it, so callers fall back to the file extension.
                return "application/octet-stream";
            }

            return fromExtension;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * The MIME type of a library file; the same as resolveMimeType.
     */
    public static String mimeType(Context context, String path) {
        return resolveMimeType(context, path);
    }

    /**
     * A library file of the active business that exists and is not empty; the same as
     * getActiveBusinessFile.
     */
    public static File requireFile(Context context, String path) {
        return getActiveBusinessFile(context, path);
    }

    /**
     * Fails unless the library file belongs to the business of the given scope key and is on the
     * phone; the same as getVerifiedFile.
     */
    public static File checkAccess(Context context, String path, String expectedScope) {
        return getVerifiedFile(context, path, expectedScope);
    }

    /**
     * Reads the scope key and checks against it in the same step, so it cannot detect a switch
     * between separate calls. The build methods capture the key themselves instead.
     */
    public static File getActiveBusinessFile(Context context, String path) {
        return getVerifiedFile(context, path, AudioPreparer.currentScopeKey(context));
    }

    /**
     * Checks three stages in order. First, the active scope must still equal expectedScope.
     * Second, the path must appear in the stored media list or be owned by expectedScope in
     * AudioPreparer.fileOwners. Third, the resolved library file must be a regular, non-empty
     * file. Each failed stage goes through Requirements.fail with its own message.
     */
    public static File getVerifiedFile(Context context, String path, String expectedScope) {
        try {
            if (!AudioPreparer.currentScopeKey(context).equals(expectedScope)) {
                Requirements.fail("The active business changed. Open this item again.");
                return null;
            }
            String stored = LocalDataStore.INSTANCE.read(context, "crm.bin");
            JSONArray media = new JSONObject(stored == null ? "{}" : stored).optJSONArray("media");
            IndexRange range = Ranges.until(0, media != null ? media.length() : 0);
            boolean listed = false;
            // The instanceof test skips iteration for an empty range. When media is null the range
            // runs from 0 until 0.
            if (!((Object) range instanceof Collection) || !((Collection) (Object) range).isEmpty()) {
                IndexRangeIterator iterator = (IndexRangeIterator) range.iterator();
                while (iterator.hasNext) {
                    int index = iterator.nextInt();
                    JSONObject object = media != null ? media.optJSONObject(index) : null;
                    String listedPath = object != null ? object.optString("path") : null;
                    // Paths are compared exactly, with no normalisation, so the same file written
                    // another way counts as unlisted.
                    if (Equality.areEqual(listedPath, path)) {
                        listed = true;
                        break;
                    }
                }
            }
            // A file outside the media list must be owned by the expected business
            if (!listed && !Equality.areEqual(AudioPreparer.fileOwners.get(path), expectedScope)) {
                Requirements.fail("Open a file belonging to this business.");
                return null;
            }

            // LocalDataStore.libraryFile turns the path into a File. A zero-length file is treated
            // as not downloaded.
            File file = LocalDataStore.libraryFile(context, path);
            if (file.isFile() && file.length() > 0L) {
                return file;
            }
            Requirements.fail("This file is not downloaded on this phone.");
            return null;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Decodes an image so its longer edge is at most maxEdge, within a power-of-two sampling step,
     * then applies the EXIF orientation. maxEdge must be 1 to 4096 and the file at most 128 MiB.
     * Bounds are read first so validateImageDimensions can judge the size before any pixels are
     * allocated.
     */
    public static Bitmap loadImageBitmap(File file, int maxEdge) {
        if (1 <= maxEdge && maxEdge < 4097 && file.length() <= 134217728L) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            ChatPhotoHelper.validateImageDimensions(bounds.outWidth, bounds.outHeight);
            // Smallest power of two that brings the longer edge within maxEdge
            int sampleSize;
            // Doubles the sample size until the longer edge fits. Example: 4000x3000 at 512 tries
            // 4000, 2000, 1000 and 500, stopping at 8 for a 500x375 bitmap.
            for (sampleSize = 1; Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > maxEdge; sampleSize *= 2) {
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            // Turning off density scaling keeps the decoded size at the sampled dimensions.
            options.inScaled = false;
            Bitmap decoded = BitmapFactory.decodeFile(file.getPath(), options);
            if (decoded != null) {
                int orientation = 1;
                try {
                    // An unreadable EXIF block leaves orientation at 1, which returns the decoded
                    // bitmap as is.
                    orientation = new ExifInterface(file.getPath()).getAttributeInt("Orientation", 1);
                } catch (Exception e) {
                    // Unreadable EXIF keeps the normal orientation
                }
                if (orientation == 1) {
                    return decoded;
                }
                Matrix matrix = new Matrix();
                // Standard EXIF values: 2 mirrors horizontally, 3 rotates 180, 4 mirrors
                // vertically, 5 and 7 rotate by 90 or 270 and then mirror, and 6 and 8 rotate by
                // 90 or 270. Any other value keeps the identity matrix.
                switch (orientation) {
                    case 2:
                        matrix.setScale(-1.0F, 1.0F);
                        break;
                    case 3:
                        matrix.setRotate(180.0F);
                        break;
                    case 4:
                        matrix.setScale(1.0F, -1.0F);
                        break;
                    case 5:
                        matrix.setRotate(90.0F);
                        matrix.postScale(-1.0F, 1.0F);
                        break;
                    case 6:
                        matrix.setRotate(90.0F);
                        break;
                    case 7:
                        matrix.setRotate(270.0F);
                        matrix.postScale(-1.0F, 1.0F);
                        break;
                    case 8:
                        matrix.setRotate(270.0F);
                        break;
                    default:
                        break;
                }
                Bitmap oriented = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix,
                        true);
                // createBitmap may hand back the source itself, so the source is recycled only
                // when a new bitmap was made.
                if (oriented != decoded) {
                    decoded.recycle();
                }
                return oriented;
            }
            // A null result means the decoder could not read the data.
            CheckFailures.error("Unsupported image");
            return null;
        }
        Requirements.fail("This photo exceeds the supported viewer limit.");
        return null;
    }

    /**
     * Renders one page so its longer edge equals maxEdge, scaling up as well as down, and returns
     * it paired with the page count. Example: a 612x792 page at 512 gives a ratio of about 0.6465
     * and a 395x512 bitmap; a 200x100 page gives 512x256. The file must be at most 256 MiB.
     */
    public static Pair renderPdfPage(File file, int pageIndex, int maxEdge) {
        try {
            if (1 <= maxEdge && maxEdge < 4097 && file.length() <= 268435456L) {
                ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(
                        file,
                        ParcelFileDescriptor.MODE_READ_ONLY
                );

                Pair result;
                try {
                    PdfRenderer renderer = new PdfRenderer(descriptor);
                    try {
                        int pageCount = renderer.getPageCount();
                        // The document must have 1 to 10000 pages, and pageIndex must name one of
                        // them.
                        if (1 > pageCount || pageCount >= 10001 || pageIndex < 0
                                || pageIndex >= renderer.getPageCount()) {
                            throw new IllegalArgumentException("This PDF page is unavailable.");
                        }

                        PdfRenderer.Page page = renderer.openPage(pageIndex);
                        try {
                            if (page.getWidth() <= 0 || page.getHeight() <= 0) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }

                            float ratio = (float) maxEdge / Math.max(
                                    page.getWidth(),
                                    page.getHeight()
                            );
                            Bitmap bitmap = Bitmap.createBitmap(
                                    Math.max(1, (int) ((float) page.getWidth() * ratio)),
                                    Math.max(1, (int) ((float) page.getHeight() * ratio)),
                                    Bitmap.Config.ARGB_8888
                            );

                            try {
                                // The bitmap is filled white first, because render draws the page
                                // onto the existing pixels and would leave transparent areas
                                // otherwise. Mode 1 is the display rendering mode.
                                bitmap.eraseColor(-1);
                                page.render(bitmap, null, null, 1);
                                int totalPages = renderer.getPageCount();
                                result = new Pair(bitmap, totalPages);
                            } catch (Exception e) {
                                // If render fails, the bitmap is recycled here, since it passes to
                                // the caller only on success.
                                bitmap.recycle();
                                throw e;
                            }
                        } catch (Throwable e) {
                            // Page, renderer and descriptor are closed in reverse order of
                            // opening, each also on failure. PdfRenderer allows only one open
                            // page, so the page must close before the renderer does.
                            AutoCloseables.closeFinally(page, e);
                            throw e;
                        }
                        AutoCloseables.closeFinally(page, null);
                    } catch (Throwable e) {
                        AutoCloseables.closeFinally(renderer, e);
                        throw e;
                    }
                    AutoCloseables.closeFinally(renderer, null);
                } catch (Throwable e) {
                    MapUtils.closeFinally(descriptor, e);
                    throw e;
                }
                MapUtils.closeFinally(descriptor, null);

                return result;
            }
            Requirements.fail("This PDF exceeds the supported viewer limit.");
            return null;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Reads text from one fixed part of an Office zip: the main body of a docx, the first slide of
     * a pptx, or the first worksheet of an xlsx with shared strings resolved. The file must be at
     * most 100 MiB with at most 10000 entries. Any other extension returns an empty string.
     */
    public static String extractOfficeText(File file, String extension) throws IOException, XmlPullParserException {
        if (file.length() <= 104857600L) {
            ZipFile zip = new ZipFile(file);

            String result;
            try {
                if (zip.size() > 10000) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                String text = "";
                switch (extension) {
                    case "docx":
                        // Namespace processing in extractXmlText makes w:t and a:t match by their
                        // local name t.
                        text = extractXmlText(
                                readZipEntry(zip, "word/document.xml"),
                                SingletonSets.setOf("t")
                        );
                        break;
                    case "pptx":
                        text = extractXmlText(
                                readZipEntry(zip, "ppt/slides/slide1.xml"),
                                SingletonSets.setOf("t")
                        );
                        break;
                    case "xlsx": {
                        // Shared strings become one list entry per <si> item; a cell of type "s"
                        // indexes into this list.
                        ArrayList strings = readSharedStrings(readZipEntry(zip, "xl/sharedStrings.xml"));
                        String sheet = readZipEntry(zip, "xl/worksheets/sheet1.xml");
                        // A sheet starting with a markup declaration, or holding a DOCTYPE, is refused.
                        if (KotlinTextUtils.startsWith(sheet, "<!", true) || sheet.toUpperCase(Locale.ROOT).contains("<!DOCTYPE")) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        XmlPullParser parser = Xml.newPullParser();
                        parser.setInput(new StringReader(sheet));
                        StringBuilder builder = new StringBuilder();
                        int event = parser.getEventType();
                        int index = 0;
                        // Set by a cell whose value indexes the shared strings
                        boolean sharedCell = false;
                        for (; event != 1 && builder.length() < 12000; event = parser.next()) {
                            // More than 30000 events or a depth of 80 throws. Reaching 12000
                            // characters just ends the loop.
                            if (++index >= 30000 || parser.getDepth() >= 80) {
                                throw new IllegalStateException("Check failed.");
                            }
                            if (event == 2 && Equality.areEqual(parser.getName(), "c")) {
                                // Each cell start resets the flag, so a shared-string cell does
                                // not affect the cells after it.
                                sharedCell = Equality.areEqual(parser.getAttributeValue(null, "t"), "s");
                            }
                            // Both v and t elements are read. Inline strings, whose cell type is
                            // not s, come through as their literal text.
                            if (event == 2 && ArraySets.setOf(new String[]{"v", "t"}).contains(parser.getName())) {
                                String value = parser.nextText();
                                if (sharedCell) {
                                    Integer position = Numbers.parseIntOrNull(value);
                                    // Example: <c t="s"><v>3</v></c> looks up index 3, the fourth
                                    // shared string. A non-numeric value becomes -1, and an index
                                    // that finds nothing appends an empty value.
                                    value = (String) ListUtils.getOrNull(position != null ? position.intValue() : -1, strings);
                                    if (value == null) {
                                        value = "";
                                    }
                                }
                                builder.append(value);
                                // Each cell value is followed by two spaces, and each closing row
                                // adds a newline, so rows stay on separate lines.
                                builder.append("  ");
                            }
                            if (event == 3 && Equality.areEqual(parser.getName(), "row")) {
                                builder.append('\n');
                            }
                        }
                        text = builder.toString();
                        break;
                    }
                }

                // A final cap at 12000 characters applies to all three formats.
                result = KotlinTextUtils.truncate(12000, text);
            } catch (Throwable e) {
                MapUtils.closeFinally(zip, e);
                throw e;
            }
            zip.close();
            return result;
        }
        Requirements.fail("Failed requirement.");
        return null;
    }

    /**
     * Returns a zip entry as UTF-8 text, or "" when the entry is absent. The declared size may be
     * unknown (-1) or up to 2 MiB. The bytes actually read are capped the same way, since the
     * declared size need not match the stream.
     */
    public static String readZipEntry(ZipFile zip, String entryName) throws IOException {
        ZipEntry entry = zip.getEntry(entryName);
        if (entry == null) {
            return "";
        }
        long entrySize = entry.getSize();
        if (-1L <= entrySize && entrySize < 2097153L) {
            InputStream input = zip.getInputStream(entry);

            String content;
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];

                // Reads one byte past the limit so that oversized entries are detected
                while (output.size() < 2097153) {
                    // Each read asks for no more than the room left before 2097153 bytes. For
                    // example, after 2097150 bytes it asks for at most 3.
                    int read = input.read(buffer, 0, Math.min(8192, 2097153 - output.size()));
                    if (read < 0) {
                        break;
                    }

                    output.write(buffer, 0, read);
                }

                byte[] bytes = output.toByteArray();
                // Example: an entry that declares -1 but inflates to 3 MiB stops at 2097153 bytes
                // and is rejected here.
                if (bytes.length > 2097152) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                // Decoding through the String constructor replaces malformed bytes instead of
                // failing.
                content = new String(bytes, Charsets.UTF_8);
            } catch (Throwable e) {
                MapUtils.closeFinally(input, e);
                throw e;
            }
            input.close();

            return content;
        }
        Requirements.fail("Failed requirement.");
        return null;
    }

    /**
     * Collects text found directly inside the given tags, one line per closing tag, up to 12000
     * characters. The event or depth limit throws.
     */
    public static String extractXmlText(String xml, Set tags) throws IOException, XmlPullParserException {
        byte[] bytes = xml.getBytes(Charsets.UTF_8);
        // Input over 2 MiB in UTF-8, or with a DOCTYPE or ENTITY declaration, fails before any
        // parsing.
        if (bytes.length <= 2097152 && !declaresDtd(xml)) {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing on, getName returns the local name, so prefixed tags match
            // the plain names in tags.
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", true);
            parser.setInput(new StringReader(xml));
            StringBuilder builder = new StringBuilder();
            int event = parser.getEventType();
            int index = 0;
            boolean keep = false;

            for (; event != 1 && builder.length() < 12000; event = parser.next()) {
                if (++index >= 30000 || parser.getDepth() >= 80) {
                    CheckFailures.error("Check failed.");
                    return null;
                }

                // A start tag sets keep to whether the tag is wanted. Text inside a kept tag is
                // appended with a space, and the wanted tag's end adds a newline. Example:
                // <w:t>Hello</w:t><w:t>world</w:t> gives "Hello \nworld \n". Any nested start tag
                // also resets keep.
                if (event != 2) {
                    if (event != 3) {
                        if (event == 4 && keep) {
                            builder.append(parser.getText()).append(' ');
                        }
                    } else if (tags.contains(parser.getName())) {
                        builder.append('\n');
                        keep = false;
                    }
                } else {
                    keep = tags.contains(parser.getName());
                }
            }

            return KotlinTextUtils.truncate(12000, builder.toString());
        }
        Requirements.fail("Unsupported XML content");
        return null;
    }

    /**
     * Draws a small SVG subset onto a 512x512 white bitmap: rect, circle, ellipse and path, filled
     * and optionally stroked, with g, svg, desc and title as containers. The file may be at most 2
     * MiB. Any other element, or a transform or style attribute, throws, and the bitmap is
     * recycled before the error leaves.
     */
    public static Bitmap renderSvg(File file) throws IOException, XmlPullParserException {
        if (file.length() <= 2097152L) {
            InputStreamReader reader = new InputStreamReader(new FileInputStream(file), Charsets.UTF_8);
            String text;
            try {
                text = FileCleaner.readText(reader);
            } catch (Throwable e) {
                MapUtils.closeFinally(reader, e);
                throw e;
            }
            reader.close();
            // Markup declarations, a DOCTYPE anywhere, and external references are refused
            if (!KotlinTextUtils.startsWith(text, "<!", true) && !text.toUpperCase(Locale.ROOT).contains("<!DOCTYPE")) {
                // Matches href anywhere, including prefixed forms and plain text, and url( with
                // optional spaces, in any case.
                Pattern unsafePattern = Pattern.compile(
                        "(?:href|url\\s*\\()",
                        Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE
                );
                if (!unsafePattern.matcher(text).find()) {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(new StringReader(text));
                    // The canvas is always 512 square, whatever the aspect ratio; the scale below
                    // fits the longer side.
                    Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(-1);
                    int event = parser.getEventType();
                    Paint paint = new Paint(1);
                    // Inherited fill colours, one entry per open element
                    ArrayList colorStack = new ArrayList(new ArrayView(0, new Integer[]{-16777216}));
                    int count = 0;

                    while (event != 1) {
                        ++count;
                        try {
                            // A 10000-event limit and a depth limit of 50 bound the work on nested
                            // or very long files.
                            if (count >= 10000 || parser.getDepth() >= 50) {
                                throw new IllegalStateException("Check failed.");
                            }

                            if (event == 2) {
                                // Elements using transform or style are refused instead of being
                                // drawn without them.
                                if (parser.getAttributeValue(null, "transform") != null
                                        || parser.getAttributeValue(null, "style") != null) {
                                    throw new IllegalArgumentException(
                                            "Complex SVG requires an external viewer"
                                    );
                                }

                                if (Equality.areEqual(parser.getName(), "svg")) {
                                    List viewBox = null;
                                    // Splits the viewBox on runs of spaces or commas. Parts that
                                    // are not valid numbers are dropped.
                                    String viewBoxAttr = parser.getAttributeValue(null, "viewBox");
                                    if (viewBoxAttr != null) {
                                        String trimmed = KotlinTextUtils.trim(viewBoxAttr).toString();
                                        Pattern separatorPattern = Pattern.compile("[ ,]+");
                                        KotlinTextUtils.checkCapacity(0);
                                        Matcher separatorMatcher = separatorPattern.matcher(trimmed);
                                        Iterable parts;
                                        if (!separatorMatcher.find()) {
                                            parts = ArrayUtils.singletonList(trimmed);
                                        } else {
                                            ArrayList splitList = new ArrayList(10);
                                            int start = 0;

                                            do {
                                                splitList.add(trimmed.subSequence(start, separatorMatcher.start()).toString());
                                                start = separatorMatcher.end();
                                            } while (separatorMatcher.find());

                                            splitList.add(trimmed.subSequence(start, trimmed.length()).toString());
                                            parts = splitList;
                                        }

                                        viewBox = new ArrayList();
                                        for (Object part : parts) {
                                            String viewBoxItem = (String) part;
                                            Float viewBoxFloat;

                                            try {
                                                if (NumberLiterals.isValidNumber(viewBoxItem)) {
                                                    viewBoxFloat = Float.parseFloat(viewBoxItem);
                                                } else {
                                                    viewBoxFloat = null;
                                                }
                                            } catch (NumberFormatException ignored) {
                                                viewBoxFloat = null;
                                            }

                                            if (viewBoxFloat != null) {
                                                viewBox.add(viewBoxFloat);
                                            }
                                        }
                                    }

                                    Float boxWidth = viewBox != null ? (Float) ListUtils.getOrNull(2, viewBox) : null;
                                    // Width comes from the third viewBox number, else the width
                                    // attribute, else 512; height follows the same order with the
                                    // fourth number.
                                    float width = boxWidth != null
                                            ? boxWidth
                                            : getFloatAttribute(parser, "width", 512.0F);
                                    Float boxHeight = viewBox != null ? (Float) ListUtils.getOrNull(3, viewBox) : null;
                                    float height = boxHeight != null
                                            ? boxHeight
                                            : getFloatAttribute(parser, "height", 512.0F);

                                    if (!(width > 0.0F) || !(height > 0.0F)) {
                                        throw new IllegalArgumentException("Failed requirement.");
                                    }

                                    // Example: viewBox "0 0 24 24" gives a scale of about 21.33
                                    // and no shift. "10 10 100 50" gives a scale of 5.12 and a
                                    // shift of -10,-10.
                                    float scale = 512.0F / Math.max(width, height);
                                    canvas.scale(scale, scale);
                                    Float boxX = viewBox != null ? (Float) ListUtils.getOrNull(0, viewBox) : null;
                                    float translateX = -(boxX != null ? boxX : 0.0F);
                                    Float boxY = viewBox != null ? (Float) ListUtils.getOrNull(1, viewBox) : null;
                                    float translateY = -(boxY != null ? boxY : 0.0F);
                                    canvas.translate(translateX, translateY);
                                }

                                String fillAttr = parser.getAttributeValue(null, "fill");
                                int fill;
                                // "none" becomes 0, which is fully transparent. Other values go to
                                // Color.parseColor, which throws on text it cannot read. Without
                                // the attribute, the fill is inherited from the top of the stack.
                                if (fillAttr != null) {
                                    if (fillAttr.equals("none")) {
                                        fill = 0;
                                    } else {
                                        fill = Color.parseColor(fillAttr);
                                    }
                                } else {
                                    fill = ((Number) ListUtils.last(colorStack)).intValue();
                                }

                                // A fill is pushed for every start tag, containers included, so a
                                // g fill reaches its children. It is popped at the matching end
                                // tag.
                                colorStack.add(Integer.valueOf(fill));
                                paint.setColor(fill);
                                paint.setStyle(Paint.Style.FILL);
                                String name = parser.getName();
                                Path path;
                                switch (name != null ? name : "") {
                                    case "ellipse":
                                        path = new Path();
                                        // The ellipse is added through its bounding box, cx±rx by
                                        // cy±ry.
                                        path.addOval(
                                                getFloatAttribute(parser, "cx", 0.0F) - getFloatAttribute(parser, "rx", 0.0F),
                                                getFloatAttribute(parser, "cy", 0.0F) - getFloatAttribute(parser, "ry", 0.0F),
                                                getFloatAttribute(parser, "cx", 0.0F) + getFloatAttribute(parser, "rx", 0.0F),
                                                getFloatAttribute(parser, "cy", 0.0F) + getFloatAttribute(parser, "ry", 0.0F),
                                                Path.Direction.CW
                                        );
                                        break;
                                    case "circle":
                                        path = new Path();
                                        path.addCircle(
                                                getFloatAttribute(parser, "cx", 0.0F),
                                                getFloatAttribute(parser, "cy", 0.0F),
                                                getFloatAttribute(parser, "r", 0.0F),
                                                Path.Direction.CW
                                        );
                                        break;
                                    case "g":
                                    case "svg":
                                    case "desc":
                                    case "title":
                                        path = null;
                                        break;
                                    case "path":
                                        String pathData = parser.getAttributeValue(null, "d");
                                        // A missing d, or one of 200000 characters or more, is
                                        // replaced by an empty string before parsing.
                                        if (pathData == null || pathData.length() >= 200000) {
                                            pathData = "";
                                        }

                                        path = FileCleaner.parsePathData(pathData);
                                        break;
                                    case "rect":
                                        path = new Path();
                                        path.addRect(
                                                getFloatAttribute(parser, "x", 0.0F),
                                                getFloatAttribute(parser, "y", 0.0F),
                                                getFloatAttribute(parser, "x", 0.0F) + getFloatAttribute(parser, "width", 0.0F),
                                                getFloatAttribute(parser, "y", 0.0F) + getFloatAttribute(parser, "height", 0.0F),
                                                Path.Direction.CW
                                        );
                                        break;
                                    default:
                                        // An element outside the supported set fails the whole
                                        // render instead of being skipped.
                                        throw new IllegalStateException("Unsupported SVG element");
                                }

                                if (path != null) {
                                    canvas.drawPath(path, paint);
                                    // The stroke is drawn after the fill, with a stroke-width
                                    // default of 1 in scaled units. Color and style are reset to
                                    // fill at the next start tag.
                                    String stroke = parser.getAttributeValue(null, "stroke");
                                    if (stroke != null) {
                                        if (stroke.equals("none")) {
                                            stroke = null;
                                        }

                                        if (stroke != null) {
                                            paint.setColor(Color.parseColor(stroke));
                                            paint.setStyle(Paint.Style.STROKE);
                                            paint.setStrokeWidth(getFloatAttribute(parser, "stroke-width", 1.0F));
                                            canvas.drawPath(path, paint);
                                        }
                                    }
                                }
                            } else if (event == 3 && colorStack.size() > 1) {
                                colorStack.remove(colorStack.size() - 1);
                            }

                            event = parser.next();
                        } catch (Exception e) {
                            // The bitmap is recycled on any error inside the loop before
                            // rethrowing, since the caller never receives it.
                            bitmap.recycle();
                            throw e;
                        }
                    }

                    return bitmap;
                }
            }
            Requirements.fail("Failed requirement.");
            return null;
        }
        Requirements.fail("Failed requirement.");
        return null;
    }

    /**
     * Grabs one frame scaled so its longer edge is 512. From API 27 the work is left to
     * Api27VideoFrames.firstFrame. Below that, the width and height metadata must give 1 to
     * 12,000,000 pixels before the closest sync frame at time 0 is requested. Example: 1920x1080
     * is 2,073,600 pixels and is accepted, then scaled to 512x288.
     */
    public static Bitmap extractVideoFrame(File file) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        Bitmap bitmap;
        try {
            retriever.setDataSource(file.getPath());
            if (Build.VERSION.SDK_INT >= 27) {
                bitmap = Api27VideoFrames.firstFrame(retriever);
            } else {
                String widthText = retriever.extractMetadata(18);
                Long widthValue;
                long videoWidth;
                // Missing or non-numeric metadata becomes 0, which makes the pixel product 0 and
                // fails the check.
                if (widthText != null && (widthValue = Numbers.parseLongOrNull(widthText)) != null) {
                    videoWidth = widthValue;
                } else {
                    videoWidth = 0L;
                }
                String heightText = retriever.extractMetadata(19);
                Long heightValue;
                long videoHeight;
                if (heightText != null && (heightValue = Numbers.parseLongOrNull(heightText)) != null) {
                    videoHeight = heightValue;
                } else {
                    videoHeight = 0L;
                }
                long pixelCount = videoWidth * videoHeight;
                if (1L > pixelCount || pixelCount >= 12000001L) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                Bitmap frame = retriever.getFrameAtTime(0L, 2);
                if (frame != null) {
                    float ratio = 512.0F / (float) Math.max(
                            frame.getWidth(),
                            frame.getHeight()
                    );
                    Bitmap scaled = Bitmap.createScaledBitmap(
                            frame,
                            Math.max(1, (int) ((float) frame.getWidth() * ratio)),
                            Math.max(1, (int) ((float) frame.getHeight() * ratio)),
                            true
                    );
                    // createScaledBitmap may return the same bitmap, so the original is recycled
                    // only when a copy was made.
                    if (scaled != frame) {
                        frame.recycle();
                    }

                    bitmap = scaled;
                } else {
                    bitmap = null;
                }
            }
        } finally {
            // The retriever is released on every path, including failures in setDataSource.
            retriever.release();
        }

        // The result may be null, in which case buildPreview writes nothing.
        return bitmap;
    }

    /**
     * Reads a numeric attribute, stripping one trailing "px". Example: "12.5px" gives 12.5, while
     * "50%" or a missing attribute gives the fallback.
     */
    public static final float getFloatAttribute(XmlPullParser parser, String name, float fallback) {
        Float value = null;
        String attribute = parser.getAttributeValue(null, name);
        if (attribute != null) {
            String number = KotlinTextUtils.removeSuffix(attribute, "px");
            try {
                if (NumberLiterals.isValidNumber(number)) {
                    value = Float.parseFloat(number);
                }
            } catch (NumberFormatException ignored) {
                // Not a number: the fallback applies
            }

            if (value != null) {
                return value;
            }
        }

        return fallback;
    }

    /**
     * Reads UTF-8 text with strict decoding: malformed or unmappable bytes throw instead of
     * becoming replacement characters, and buildPreview reports that as a failed preview. At most
     * 12001 characters are read, one more than the cap. So a file of exactly 12000 characters
     * still reaches end of stream and can count as complete.
     */
    public static Pair readTextFile(File file) throws IOException {
        FileInputStream input = new FileInputStream(file);

        Pair result;
        try {
            CodingErrorAction action = CodingErrorAction.REPORT;
            InputStreamReader reader = new InputStreamReader(
                    input,
                    Charsets.UTF_8
                            .newDecoder()
                            .onMalformedInput(action)
                            .onUnmappableCharacter(action)
            );

            try {
                StringBuilder builder = new StringBuilder();
                char[] buffer = new char[2048];

                while (true) {
                    if (builder.length() > 12000) {
                        // Going past 12000 characters marks the read partial. The text goes to
                        // truncateUtf8 with 12288 and 12000.
                        result = new Pair(
                                FollowUpReminders.truncateUtf8(12288, 12000, builder.toString()),
                                Boolean.FALSE
                        );
                        break;
                    }

                    int count = reader.read(buffer, 0, Math.min(2048, 12001 - builder.length()));
                    if (count < 0) {
                        String whole = builder.toString();
                        // At end of stream the read counts as complete only when truncateUtf8,
                        // given 12288 and no character cap, returns the text unchanged.
                        String truncated = FollowUpReminders.truncateUtf8(12288, Integer.MAX_VALUE, whole);
                        result = new Pair(truncated, truncated.equals(whole));
                        break;
                    }

                    builder.append(buffer, 0, count);
                }
            } catch (Throwable e) {
                // The reader and the underlying stream are each closed with the pending error
                // before it is rethrown.
                MapUtils.closeFinally(reader, e);
                throw e;
            }
            reader.close();
        } catch (Throwable e) {
            MapUtils.closeFinally(input, e);
            throw e;
        }
        input.close();

        return result;
    }

    /**
     * Draws text onto a 384x512 white page: a bold header, then 14-pixel lines wrapped to 338
     * pixels. Lines start at y 65 and step by 20 until y reaches 490, which allows 22 wrapped
     * lines.
     */
    public static Bitmap renderTextPage(String text, String label) {
        Bitmap bitmap = Bitmap.createBitmap(384, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(-1);
        Paint paint = new Paint(1);
        paint.setColor(Color.rgb(23, 49, 63));
        paint.setTextSize(18.0F);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // The header is the label followed by " · content", for example "TXT · content".
        canvas.drawText(label + " · content", 22.0F, 35.0F, paint);
        paint.setTextSize(14.0F);
        paint.setTypeface(Typeface.DEFAULT);
        float y = 65.0F;

        for (String line : (List<String>) KotlinTextUtils.lines(text)) {
            String remaining = KotlinTextUtils.trim(line).toString();
            // A blank line draws nothing and adds only a 10-pixel gap.
            if (KotlinTextUtils.isBlankText(remaining)) {
                y += 10.0F;
            } else {
                // Wrap the line to the page width until the page is full
                while (remaining.length() > 0 && y < 490.0F) {
                    // breakText counts how many characters fit in 338 pixels. Forcing at least 1
                    // keeps a glyph wider than the line from looping forever.
                    int count = paint.breakText(remaining, true, 338.0F, null);
                    if (count < 1) {
                        count = 1;
                    }

                    String part = KotlinTextUtils.truncate(count, remaining);
                    canvas.drawText(part, 22.0F, y, paint);
                    y += 20.0F;
                    remaining = KotlinTextUtils.dropChars(count, remaining);
                }

                // Once the page is full, later source lines are not drawn.
                if (y >= 490.0F) {
                    break;
                }
            }
        }

        return bitmap;
    }

    // A DOCTYPE or ENTITY declaration anywhere, also after the XML declaration, in any case
    private static boolean declaresDtd(String xml) {
        // Upper-casing lets one comparison catch any letter case.
        String upper = xml.toUpperCase(Locale.ROOT);
        return upper.contains("<!DOCTYPE") || upper.contains("<!ENTITY");
    }

    // One entry per <si> item, joining its text runs and skipping phonetic runs
    private static ArrayList readSharedStrings(String xml) throws IOException, XmlPullParserException {
        ArrayList strings = new ArrayList();
        // An absent shared-strings part arrives as "" and gives an empty list, so every shared
        // cell then resolves to "".
        if (xml.isEmpty()) {
            return strings;
        }
        if (declaresDtd(xml)) {
            throw new IllegalArgumentException("Unsupported XML content");
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", true);
        parser.setInput(new StringReader(xml));
        StringBuilder item = null;
        boolean phonetic = false;
        int index = 0;
        for (int event = parser.getEventType(); event != 1; event = parser.next()) {
            if (++index >= 30000 || parser.getDepth() >= 80) {
                throw new IllegalStateException("Check failed.");
            }
            String name = parser.getName();
            // A new builder starts at each si. Example: <si><r><t>Hel</t></r><r><t>lo</t></r></si>
            // becomes "Hello". A t outside an si is ignored because item is null there.
            if (event == 2 && "si".equals(name)) {
                item = new StringBuilder();
            } else if (event == 2 && "rPh".equals(name)) {
                phonetic = true;
            } else if (event == 3 && "rPh".equals(name)) {
                phonetic = false;
            } else if (event == 2 && "t".equals(name) && item != null && !phonetic) {
                item.append(parser.nextText());
            } else if (event == 3 && "si".equals(name) && item != null) {
                // One entry is added per si even when it is empty, so the list positions stay
                // aligned with the cell indexes.
                strings.add(item.toString());
                item = null;
            }
        }
        return strings;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is.
        // Callers write "throw rethrowUnchecked(...)" so the compiler sees the statement end.
        throw (T) thrown;
    }
}
