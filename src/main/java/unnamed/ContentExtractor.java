/*
 * Turns a local PDF, Office document or video into a result map of extracted text, JPEG frame
 * images, coverage and audio details, and writes the frames into a cache folder under the app
 * cache directory. extractContent resolves the source through sourceFile, then repeats
 * requireBudget or requireUnchanged around each page or frame, so a changed file, a changed scope
 * key or an overrun of the time limit aborts the run. storeFrameJpeg encodes each bitmap and
 * charges its bytes to a byte budget kept for that run. On success registerExtraction records the
 * written files in the shared extractions map under a random id, and discardExtraction and
 * clearExtractionCache later delete them from there. Any exception or OutOfMemoryError deletes the
 * frames already written before it propagates.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public final class ContentExtractor {
    public static final ContentExtractor INSTANCE = new ContentExtractor();
    /**
     * Maps an extraction id to the cache folder and files of that run, in insertion order; it is
     * changed only inside the synchronized instance methods.
     */
    public static final LinkedHashMap<String, CacheEntry> extractions = new LinkedHashMap<>();
    /**
     * Thirty minutes before loose cache files count as stale, and an 80 MiB ceiling for the whole
     * cache folder.
     */
    private static final long CACHE_TTL_MS = 30 * 60 * 1000L, CACHE_BUDGET_BYTES = 80L * 1024 * 1024;
    /**
     * Sources must be 1 byte to 20 MiB, stored frames at most 1536 pixels per edge, and videos at
     * most 12 million pixels per frame.
     */
    private static final int MAX_INPUT = 20 * 1024 * 1024, MAX_FRAME_EDGE = 1536, MAX_IMAGE_PIXELS = 12_000_000;
    /**
     * Each JPEG may be at most 4 MiB and one run's JPEGs at most 8 MiB together, and one run gets
     * 25 seconds.
     */
    private static final long MAX_FRAME_BYTES = 4L * 1024 * 1024, MAX_OUTPUT = 8L * 1024 * 1024, MAX_EXTRACTION_MS = 25_000L;
    /**
     * Accepts 36 characters of lowercase hex and hyphens, the length and alphabet of
     * UUID.randomUUID().toString(), the form extractContent uses for its ids.
     */
    private static final Pattern ID_PATTERN = Pattern.compile("[a-f0-9-]{36}");

    /**
     * Canonicalizes the folder and requires its parent to be the canonical cache directory, so a
     * link that resolves somewhere else fails the check; the folder is created when missing.
     */
    public static File extractionDirectory(Context c) throws IOException {
        File d = new File(c.getCacheDir(), "ai-extractions").getCanonicalFile();
        if (Equality.equal(d.getParentFile(), c.getCacheDir().getCanonicalFile()) && (d.isDirectory() || d.mkdirs())) return d;
        MethodCallHandler.throwIllegalArgumentMessage("extraction_cache_unavailable");
        return null;
    }

    /**
     * The folder name comes from the SHA-256 digest of the scope key, so one key always maps to
     * one folder; the folder is not created here.
     */
    public static File scopeDir(Context c, String s) throws IOException, NoSuchAlgorithmException {
        byte[] h = MessageDigest.getInstance("SHA-256").digest(s.getBytes(Encodings.DEFAULT));
        File d = new File(c.getCacheDir(), "video-scope-".concat(Hex.encode(h, "", new DispatchFunction(2), 30))).getCanonicalFile();
        if (Equality.equal(d.getParentFile(), c.getCacheDir().getCanonicalFile())) return d;
        MethodCallHandler.throwIllegalArgumentMessage("Failed requirement.");
        return null;
    }

    /**
     * Without a scope, verification is left to MediaPreviews.getVerifiedFile. With a scope, the
     * token must equal the current scope key and the file must sit directly in scope/linked-videos
     * as a regular file whose name is 6 to 100 letters, digits, underscores or hyphens followed by
     * ".clip": "abc123.clip" passes, while "ab.clip" fails.
     */
    public static final File sourceFile(File scope, Context context, String path, String token) throws IOException {
        if (scope == null) return MediaPreviews.getVerifiedFile(context, path, token);
        if (AudioPreparer.currentScopeKey(context).equals(token)) {
            File dir = new File(scope, "linked-videos").getCanonicalFile();
            File file = new File(path).getCanonicalFile();
            if (Equality.equal(dir.getParentFile(), scope) && Equality.equal(file.getParentFile(), dir)
                    && Pattern.compile("[a-zA-Z0-9_-]{6,100}\\.clip").matcher(file.getName()).matches() && file.isFile()) {
                return file;
            }
            MethodCallHandler.throwIllegalArgumentMessage("Invalid linked video.");
            return null;
        }
        MethodCallHandler.throwIllegalArgumentMessage("The active business changed.");
        return null;
    }

    /**
     * Resolves the same path and token again and compares the canonical file, the recorded length
     * and the recorded modification time. Every failure, including a failed lookup, becomes one
     * SecurityException, so callers see a single error type for a changed file or a changed scope.
     */
    public static final void requireUnchanged(File source, long length, long time, File scope, Context context, String path, String token) {
        try {
            File selected = sourceFile(scope, context, path, token);
            if (!Equality.equal(selected.getCanonicalFile(), source.getCanonicalFile()) || source.length() != length || source.lastModified() != time) throw new IllegalArgumentException("Failed requirement.");
        } catch (Exception e) {
            throw new SecurityException("The file or active business changed. Open it again.");
        }
    }

    /**
     * Runs the change check first and then the time check; elapsedRealtime is monotonic, so
     * changing the wall clock cannot stretch or cut the 25 second window.
     */
    public static final void requireBudget(File source, long length, long time, File scope, Context context, String path, String token, long started) {
        requireUnchanged(source, length, time, scope, context, path, token);
        if (SystemClock.elapsedRealtime() - started >= MAX_EXTRACTION_MS) MethodCallHandler.throwIllegalArgumentMessage("extraction_time_limit");
    }

    /**
     * A subdirectory, or an entry whose canonical parent is not the cache folder, stops the loop
     * with an exception, leaving the rest of the files and all map entries in place.
     */
    public final synchronized void clearExtractionCache(Context context) throws IOException {
        File dir = extractionDirectory(context);
        File[] files = dir.listFiles();
        if (files != null) for (File file : files) {
            if (!file.isFile() || !Equality.equal(file.getCanonicalFile().getParentFile(), dir)) throw new IllegalArgumentException("invalid_extraction_cache");
            // A failed delete is accepted if the file is gone anyway.
            if (!file.delete() && file.exists()) throw new IllegalArgumentException("extraction_cleanup_failed");
        }
        Iterator<Map.Entry<String, CacheEntry>> entries = extractions.entrySet().iterator();
        while (entries.hasNext()) if (entries.next().getValue().directory.equals(dir)) entries.remove();
    }

    public final Map extractContent(Context context, String localPath, String type, Map arguments) throws IOException, NoSuchAlgorithmException {
        FrameSelectionOptions options = OptionParsing.parse(arguments);
        String scopeKey = AudioPreparer.currentScopeKey(context);
        // The mere presence of the "linkedVideoType" argument switches to the scoped linked-video
        // lookup; its value is not read.
        boolean linked = arguments.get("linkedVideoType") != null;
        File scope = linked ? scopeDir(context, scopeKey) : null;
        File source = sourceFile(scope, context, localPath, scopeKey);
        long length = source.length();
        // Empty sources are rejected as well as those over 20 MiB.
        if (length < 1 || length > MAX_INPUT) {
            MethodCallHandler.throwIllegalArgumentMessage("extraction_source_limit");
            return null;
        }
        // These length and modification time values are the baseline that each later change check
        // compares against.
        final long sourceLength = source.length(), sourceTime = source.lastModified();
        long started = SystemClock.elapsedRealtime();
        // The id names the JPEG files as a prefix and becomes the cache map key.
        String extractionId = UUID.randomUUID().toString();
        ArrayList<File> files = new ArrayList<>();
        ArrayList<Map<String, Object>> frames = new ArrayList<>();
        // Running byte total across all frames of this run, checked against MAX_OUTPUT in
        // storeFrameJpeg.
        ByteBudget budget = new ByteBudget();
        LinkedHashMap<String, Object> coverage = new LinkedHashMap<>();
        LinkedHashSet<String> omissions = new LinkedHashSet<>();
        // Documents keep this default; video runs replace it with values read from the metadata.
        Map audioMap = MapUtils.ofPairs(Entries.entry("status", "none"), Entries.entry("trackPresent", Boolean.FALSE));
        try {
            String text = "";
            Collection<Map<String, Object>> segments = EmptyCollections.EMPTY_LIST;
            String scope2;
            boolean complete;
            switch (type) {
                case "pdf": {
                    try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(source, ParcelFileDescriptor.MODE_READ_ONLY);
                         PdfRenderer renderer = new PdfRenderer(descriptor)) {
                        int pageCount = renderer.getPageCount();
                        List selectedPages = FollowUpReminders.selectPages(pageCount, options);
                        for (Object selected : selectedPages) {
                            int selectedPage = ((Number) selected).intValue();
                            // The change and time check runs before each page, so a long document
                            // stops early rather than after all pages render.
                            requireBudget(source, sourceLength, sourceTime, scope, context, localPath, scopeKey, started);
                            try (PdfRenderer.Page page = renderer.openPage(selectedPage)) {
                                if (page.getWidth() <= 0 || page.getHeight() <= 0) throw new IllegalArgumentException("invalid_pdf_page");
                                // Scales the longer page edge to 1536 pixels, enlarging small
                                // pages too: a 612 by 792 page gets scale 1536 / 792, about 1.939,
                                // giving a 1186 by 1536 bitmap.
                                float scale = MAX_FRAME_EDGE / (float) Math.max(page.getWidth(), page.getHeight());
                                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (page.getWidth() * scale)), Math.max(1, (int) (page.getHeight() * scale)), Bitmap.Config.ARGB_8888);
                                try {
                                    // The bitmap is filled with white first, so areas the page
                                    // does not paint come out white rather than transparent.
                                    bitmap.eraseColor(Color.WHITE);
                                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                                } catch (Throwable t) {
                                    // On a render failure the bitmap is recycled here, because
                                    // only storeFrame recycles it on the normal path.
                                    bitmap.recycle();
                                    throw t;
                                }
                                // Page numbers in the output are 1-based, while PdfRenderer
                                // indices are 0-based.
                                KeyValue number = Entries.entry("pageNumber", selectedPage + 1);
                                storeFrame(budget, context, extractionId, frames, files, source, sourceLength, sourceTime, scope, localPath, scopeKey, started, bitmap, Collections.singletonMap(number.key, number.value));
                            }
                        }
                        // Comparing the size with the page count tells whether the options left
                        // any pages out.
                        boolean allPages = selectedPages.size() == pageCount;
                        if (!allPages) omissions.add("unselected_pages");
                        int firstPage = ((Number) ListUtils.first(selectedPages)).intValue() + 1;
                        int lastPage = ((Number) ListUtils.last(selectedPages)).intValue() + 1;
                        coverage.putAll(MapUtils.ofPairs(Entries.entry("kind", "pages"), Entries.entry("totalUnits", pageCount), Entries.entry("readUnits", frames.size()), Entries.entry("selectedStart", firstPage), Entries.entry("selectedEnd", lastPage), Entries.entry("sampled", Boolean.FALSE)));
                        scope2 = "Visual pages " + firstPage + " to " + lastPage + " of " + pageCount + ". Embedded text is not separately extracted.";
                        complete = allPages;
                    }
                    break;
                }
                case "docx":
                case "xlsx":
                case "pptx": {
                    // The verifier carries the same source, baseline and start time, so the Office
                    // reader can run the same checks while it reads.
                    OfficeTextResult document = CloudAccountManager.extractOfficeText(source, type, new SourceVerifier(source, sourceLength, sourceTime, scope, context, localPath, scopeKey, started, 1));
                    int units = document.readUnits, total = document.totalUnits;
                    text = document.text();
                    List parts = document.parts();
                    ArrayList<Map<String, Object>> docSegments = new ArrayList<>(CollectionSizeUtils.capacityFor(parts));
                    for (Object part : parts) docSegments.add(((OfficeTextPart) part).toMap());
                    omissions.addAll(document.omissions());
                    // The coverage kind follows the type: slides for pptx, sheets for xlsx, and
                    // document_parts for docx.
                    coverage.putAll(MapUtils.ofPairs(Entries.entry("kind", Equality.equal(type, "pptx") ? "slides" : Equality.equal(type, "xlsx") ? "sheets" : "document_parts"), Entries.entry("totalUnits", total), Entries.entry("readUnits", units), Entries.entry("sampled", Boolean.FALSE)));
                    scope2 = "Text from " + units + " of " + total + " document parts, " + text.length() + " characters. Graphics, charts and visual layout are not rendered.";
                    segments = docSegments;
                    // Office results are never marked complete, since graphics and layout are
                    // never read.
                    complete = false;
                    break;
                }
                case "webm":
                case "mp4":
                case "m4v":
                case "3gp":
                case "mov": {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(source.getPath());
                        // Checked after the retriever opens the file and before any metadata is
                        // read.
                        requireBudget(source, sourceLength, sourceTime, scope, context, localPath, scopeKey, started);
                        String durationValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        Long duration = durationValue == null ? null : LongParser.toLongOrNull(durationValue);
                        // A missing or unparsable duration stops the video run.
                        if (duration == null) throw new IllegalStateException("video_duration_unavailable");
                        long durationMs = duration;
                        String widthValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        Integer w0 = widthValue != null ? LongParser.toIntOrNull(widthValue) : null;
                        String heightValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        Integer h0 = heightValue != null ? LongParser.toIntOrNull(heightValue) : null;
                        int w = w0 != null ? w0 : 0, h = h0 != null ? h0 : 0;
                        // The product is computed as long to avoid int overflow; 4000 by 3000
                        // equals the limit and passes, while 4096 by 3072 fails.
                        if (w <= 0 || h <= 0 || (long) h * w > MAX_IMAGE_PIXELS) throw new IllegalArgumentException("video_dimensions_limit");
                        String hasAudioText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                        // Three states: TRUE for "yes", FALSE for "no", and null when the key is
                        // absent or holds any other value.
                        Boolean hasAudio = Equality.equal(hasAudioText, "yes") ? Boolean.TRUE : Equality.equal(hasAudioText, "no") ? Boolean.FALSE : null;
                        // Audio status is "none" only when the metadata says there is no audio; an
                        // unknown track counts as not extracted.
                        audioMap = MapUtils.ofPairs(Entries.entry("status", Equality.equal(hasAudio, Boolean.FALSE) ? "none" : "not_extracted"), Entries.entry("trackPresent", hasAudio), Entries.entry("durationMs", duration));
                        if (!Equality.equal(hasAudio, Boolean.FALSE)) omissions.add("audio_not_transcribed");
                        int sdk = Build.VERSION.SDK_INT;
                        String frameCountText;
                        Integer frameCount;
                        // The frame count key is read only on API 28 and newer; on older releases
                        // the count stays null.
                        if (sdk >= Build.VERSION_CODES.P && (frameCountText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT)) != null) {
                            frameCount = LongParser.toIntOrNull(frameCountText);
                        } else {
                            frameCount = null;
                        }
                        // Every frame is decoded when asked for, or when a linked video is short enough.
                        if (Equality.equal(options.getVideoMode(), "all_frames")
                                || linked && frameCount != null && 1 <= frameCount && frameCount <= options.getMaxFrames() && sdk >= Build.VERSION_CODES.P) {
                            List indices = FollowUpReminders.allFrames(frameCount != null ? frameCount : 0, durationMs, options, sdk >= Build.VERSION_CODES.P);
                            ArrayList decoded = FollowUpReminders.extractWithinTimeLimit(indices, new FrameSourceCheck(source, sourceLength, sourceTime, scope, context, localPath, scopeKey, started, 0), new VideoFrameExtractor(retriever, source, sourceLength, sourceTime, scope, context, localPath, scopeKey, budget, extractionId, frames, files, started));
                            // Frames that the time limit cut off show up as fewer decoded entries
                            // than requested indices.
                            boolean omitted = decoded.size() < indices.size();
                            // A run counts as complete only when every frame decoded and the audio
                            // track is known to be absent.
                            complete = !omitted && Equality.equal(hasAudio, Boolean.FALSE);
                            coverage.putAll(MapUtils.ofPairs(Entries.entry("kind", "video_frames"), Entries.entry("totalUnits", indices.size()), Entries.entry("readUnits", decoded.size()), Entries.entry("sampled", omitted)));
                            if (omitted) {
                                omissions.add("extraction_time_limit");
                                scope2 = "Decoded frames " + ListUtils.first(decoded) + " through " + ListUtils.last(decoded) + " of " + indices.size() + " before the time limit. Frame indices are not timestamps.";
                            } else {
                                // The selected range spans the full duration only when no frame
                                // was cut off.
                                coverage.put("selectedStart", 0L);
                                coverage.put("selectedEnd", duration);
                                scope2 = "All " + decoded.size() + " decoded video frames. Audio is " + (Equality.equal(hasAudio, Boolean.FALSE) ? "absent" : "not transcribed") + ". Frame indices are not timestamps.";
                            }
                        } else {
                            List times = FollowUpReminders.videoFrameTimes(durationMs, options);
                            // Asks the decoder for frames no larger than the source and no larger
                            // than 1536: 1280 by 720 gives 1280, and 3840 by 2160 gives 1536.
                            int requestedEdge = Math.min(Math.max(w, h), MAX_FRAME_EDGE);
                            ArrayList sampled = FollowUpReminders.extractWithinTimeLimit(times, new FrameSourceCheck(source, sourceLength, sourceTime, scope, context, localPath, scopeKey, started, 1), new TimedVideoFrameExtractor(retriever, requestedEdge, source, sourceLength, sourceTime, scope, context, localPath, scopeKey, budget, extractionId, frames, files, started));
                            // Always recorded, so a sampled run is never complete.
                            omissions.add("unsampled_video_frames");
                            if (sampled.size() < times.size()) omissions.add("extraction_time_limit");
                            coverage.putAll(MapUtils.ofPairs(Entries.entry("kind", "video_frames"), Entries.entry("readUnits", sampled.size()), Entries.entry("sampled", Boolean.TRUE), Entries.entry("selectedStart", ListUtils.first(sampled)), Entries.entry("selectedEnd", ListUtils.last(sampled))));
                            // The total is given only when the metadata frame count is known and
                            // positive.
                            if (frameCount != null && frameCount > 0) coverage.put("totalUnits", frameCount);
                            scope2 = "Decoded " + sampled.size() + " of " + times.size() + " requested samples, nearest " + ListUtils.first(sampled) + " to " + ListUtils.last(sampled) + " ms. Actual decoder timestamps are unavailable; intervening frames and audio are not read.";
                            complete = false;
                        }
                    } finally {
                        // The retriever is released on every path, including failures inside the
                        // video branch.
                        retriever.release();
                    }
                    break;
                }
                default:
                    // Unsupported types fail before any frame is written.
                    throw new IllegalStateException("unsupported_extraction");
            }
            // Video runs skip the time check here, so a video that stopped at the limit still
            // returns its decoded frames, while a document run past 25 seconds fails at this
            // point.
            if (Equality.equal(coverage.get("kind"), "video_frames")) requireUnchanged(source, sourceLength, sourceTime, scope, context, localPath, scopeKey);
            else requireBudget(source, sourceLength, sourceTime, scope, context, localPath, scopeKey, started);
            // A run is readable if it stored any frame or any segment has non-blank text; the text
            // field itself is not checked.
            boolean readable = !frames.isEmpty() || segments.stream().anyMatch(s -> {
                Object value = s.get("text");
                return value instanceof String && !KotlinTextUtils.isBlank((String) value);
            });
            // Audio omission alone still reports coverage as complete: a video with every frame
            // decoded but unknown audio gets coverage "complete" and extraction "partial", because
            // the complete flag also requires known-absent audio.
            coverage.put("status", !readable ? "unavailable" : omissions.isEmpty() || omissions.stream().allMatch(o -> Equality.equal(o, "audio_not_transcribed")) ? "complete" : "partial");
            coverage.put("omissions", ListUtils.copyOf(omissions));
            // Registration comes before the result is built; if the cache is full it throws, and
            // the catch below deletes this run's frames.
            registerExtraction(context, extractionId, files);
            Map firstFrame = (Map) ListUtils.firstOrNull(frames);
            MapAccumulator extraction = new MapAccumulator(8);
            extraction.put("status", !readable ? "unavailable" : complete ? "complete" : "partial");
            extraction.put("scope", scope2);
            extraction.put("readCharacters", text.length());
            // Page counts are added only for PDFs.
            if (Equality.equal(type, "pdf")) {
                extraction.put("readPages", frames.size());
                extraction.put("totalPages", MapUtils.getInt(coverage, "totalUnits"));
            }
            // The first stored frame doubles as the preview; with no frames the preview path is
            // null.
            return MapUtils.ofPairs(Entries.entry("schemaVersion", 2), Entries.entry("extractionId", extractionId), Entries.entry("text", text), Entries.entry("previewPath", firstFrame != null ? firstFrame.get("path") : null), Entries.entry("label", "Review extracted content"), Entries.entry("frames", frames), Entries.entry("segments", segments), Entries.entry("coverage", coverage), Entries.entry("audio", audioMap), Entries.entry("extraction", MapUtils.copyOf(extraction)));
        } catch (Exception e) {
            // Drop partial output before passing the failure on.
            files.forEach(File::delete);
            // Frames already written are deleted before the same exception is rethrown unchanged.
            throw e;
        } catch (OutOfMemoryError e) {
            // Memory exhaustion also deletes the frames and is reported as the
            // extraction_memory_limit message.
            files.forEach(File::delete);
            MethodCallHandler.throwIllegalArgumentMessage("extraction_memory_limit");
            return null;
        }
    }

    public static void storeFrame(ByteBudget budget, Context context, String id, ArrayList<Map<String, Object>> result, ArrayList<File> files, File source, long sourceLength, long sourceTime, File scope, String path, String token, long started, Bitmap bitmap, Map coordinate) throws IOException {
        // Builds a verifier from the source baseline so every frame runs the same change checks as
        // the rest of the run.
        storeFrameJpeg(budget, context, id, result, files, bitmap, coordinate, new SourceVerifier(source, sourceLength, sourceTime, scope, context, path, token, started, 0));
    }

    /**
     * The check runs before encoding and again after the write, so a source that changed during
     * the write still fails the frame. Bitmaps outside 1 to 1536 pixels per edge are rejected, and
     * JPEG quality is 82. The bitmap is recycled on every path, so callers must not use it
     * afterwards.
     */
    public static final void storeFrameJpeg(LongHolder budget, Context context, String id, ArrayList<Map<String, Object>> result, ArrayList<File> files, Bitmap bitmap, Map coordinate, FrameCheck budgetCheck) throws IOException {
        try {
            budgetCheck.verify();
            if (bitmap.getWidth() < 1 || bitmap.getWidth() > MAX_FRAME_EDGE || bitmap.getHeight() < 1 || bitmap.getHeight() > MAX_FRAME_EDGE) throw new IllegalArgumentException("extraction_frame_dimensions");
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 82, output)) throw new IllegalStateException("extraction_frame_failed");
            byte[] bytes = output.toByteArray();
            // Both limits are checked before anything is written; with 7.5 MiB already stored, a
            // 0.6 MiB frame passes the per-frame limit but fails the 8 MiB total.
            if (bytes.length > MAX_FRAME_BYTES || budget.value + bytes.length > MAX_OUTPUT) throw new IllegalArgumentException("extraction_output_limit");
            // The file name is the id plus the current frame count, so the third frame becomes
            // "<id>-2.jpg".
            File directory = extractionDirectory(context), file = new File(directory, id + "-" + result.size() + ".jpg").getCanonicalFile();
            if (!Equality.equal(file.getParentFile(), directory)) throw new IllegalArgumentException("Failed requirement.");
            // The file is listed before the write, so a failed or partial write still gets deleted
            // by the caller's cleanup.
            files.add(file);
            KotlinFiles.writeBytes(file, bytes);
            budgetCheck.verify();
            result.add(MapUtils.merge(MapUtils.ofPairs(new KeyValue("path", file.getAbsolutePath()), new KeyValue("mime", "image/jpeg"), new KeyValue("width", bitmap.getWidth()), new KeyValue("height", bitmap.getHeight()), new KeyValue("size", bytes.length)), coordinate));
            // The budget grows only after the frame's map is added, so a rejected frame costs
            // nothing.
            budget.value += bytes.length;
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Returns the same bitmap untouched when its longer edge is at most 1536. Otherwise it returns
     * a scaled copy and recycles the original, even if scaling throws: 3000 by 2000 gives scale
     * 0.512, so 1536 by 1024.
     */
    public static final Bitmap scale(Bitmap bitmap) {
        if (Math.max(bitmap.getWidth(), bitmap.getHeight()) <= MAX_FRAME_EDGE) return bitmap;
        float scale = MAX_FRAME_EDGE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        try {
            int width = Math.max(1, (int) (bitmap.getWidth() * scale)), height = Math.max(1, (int) (bitmap.getHeight() * scale));
            Bitmap resized = Bitmap.createScaledBitmap(bitmap, width, height, true);
            return resized;
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * The same check as requireUnchanged.
     */
    public static void verifyFileUnchanged(File source, long length, long time, File scope, Context context, String path, String token) {
        requireUnchanged(source, length, time, scope, context, path, token);
    }

    /**
     * The same check as requireBudget.
     */
    public static void verifyWithinTimeLimit(File source, long length, long time, File scope, Context context, String path, String token, long started) {
        requireBudget(source, length, time, scope, context, path, token, started);
    }

    /**
     * The same scaling as scale.
     */
    public static Bitmap scaleBitmapToLimit(Bitmap bitmap) {
        return scale(bitmap);
    }

    /**
     * The linked-video folder of a scope key; the same as scopeDir.
     */
    public static File getScopeDir(Context context, String scopeKey) throws IOException, NoSuchAlgorithmException {
        return scopeDir(context, scopeKey);
    }

    public final synchronized void discardExtraction(Context context, String extractionId) throws IOException {
        // The id must match the UUID format before any file or map lookup.
        if (!ID_PATTERN.matcher(extractionId).matches()) throw new IllegalArgumentException("invalid_extraction");
        File dir = extractionDirectory(context);
        CacheEntry entry = extractions.get(extractionId);
        // An unknown id, or an entry recorded for another folder, is ignored without error.
        if (entry != null && !entry.directory.equals(dir)) entry = null;
        if (entry != null) {
            extractions.remove(extractionId);
            // Only files whose canonical parent is the cache folder are deleted, and failed
            // deletes are ignored.
            for (File file : entry.files) if (Equality.equal(file.getCanonicalFile().getParentFile(), dir)) file.delete();
        }
    }

    public final synchronized void registerExtraction(Context context, String id, ArrayList<File> files) throws IOException {
        long now = System.currentTimeMillis();
        File dir = extractionDirectory(context);
        Set<Map.Entry<String, CacheEntry>> entries = extractions.entrySet();
        // Prunes map entries with a filter built from the folder and the current time before
        // counting.
        CollectionFilters.filterInPlace(entries, new StaleFileFilter(dir, now), true);
        File[] loose = dir.listFiles();
        if (loose != null) {
            ArrayList<File> stale = new ArrayList<>();
            // Loose files are judged by their modification time alone, so a file older than 30
            // minutes is removed even when an entry still lists it.
            for (File file : loose) if (file.isFile() && Equality.equal(file.getCanonicalFile().getParentFile(), dir) && now - file.lastModified() > CACHE_TTL_MS) stale.add(file);
            for (File file : stale) file.delete();
        }
        int count = 0;
        // Counts only entries for this folder; the overflow branch is reached only if the counter
        // wraps.
        for (CacheEntry entry : extractions.values()) if (entry.directory.equals(dir) && ++count < 0) throw new ArithmeticException("Count overflow has happened.");
        long bytes = 0;
        // With at most 9 entries, the sizes of every file in the folder are summed, including this
        // run's fresh frames.
        if (count < 10) {
            File[] directoryFiles = dir.listFiles();
            if (directoryFiles != null) for (File file : directoryFiles) bytes += file.length();
        }
        // A tenth existing entry or more than 80 MiB on disk rejects the new run, whose frames the
        // caller then deletes.
        if (count >= 10 || bytes > CACHE_BUDGET_BYTES) throw new IllegalArgumentException("extraction_cache_full");
        // The entry records the folder, the run's files and the registration time.
        extractions.put(id, new CacheEntry(dir, files, now));
    }
}
