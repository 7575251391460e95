/*
 * Turns a picked image file into chat attachment metadata, and also trims old media and cache
 * files, collects the media paths saved in workspace data, and checks image dimensions.
 * prepareAttachment checks the active scope key and the file size. It can write a prepared JPEG:
 * decoded with sampling, turned to its EXIF orientation, capped at 2048 px, flattened onto white
 * and compressed to fit 4 MB. It can also copy the original under a random name. It checks the
 * scope key again at the end, records both file names against that key and registers the original
 * as an import. On any failure it deletes the files it wrote.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatPhotoHelper {
    /**
     * Matches the names built for prepared photos: "ai-photo-" plus a random UUID, whose string
     * form is lowercase hex in 8-4-4-4-12 groups, plus ".jpg".
     */
    public static final CompiledRegex AI_PHOTO_NAME_PATTERN = new CompiledRegex("ai-photo-[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}\\.jpg");
    /**
     * Matches copied originals: the 36-character UUID string plus an extension of 1 to 8 lowercase
     * letters or digits, which prepareAttachment always keeps to.
     */
    public static final CompiledRegex CHAT_ORIGINAL_NAME_PATTERN = new CompiledRegex("chat-original-[0-9a-f-]{36}\\.[a-z0-9]{1,8}");
    public static final CompiledRegex AI_IMAGE_SRC_NAME_PATTERN = new CompiledRegex("ai-image-src-[0-9]+\\.tmp");
    /**
     * The helper's first pattern (prepared photo names), under the name CallRecordingImporter reads.
     */
    public static final SerializablePattern NAME_FILTER = AI_PHOTO_NAME_PATTERN;

    /**
     * Pixel cap used by validateImageDimensions; for example, 10000 x 10000 passes and 10001 x
     * 10000 fails.
     */
    private static final long MAX_IMAGE_PIXELS = 100_000_000L;

    /**
     * One day in milliseconds (24 x 60 x 60 x 1000).
     */
    private static final long TEMP_FILE_RETENTION_MS = 86_400_000L;

    // Removes media and cache files older than the retention period.
    // Bit 4 of defaultMask means the callback was left at its default.
    public static void trimCache(Context context, DefaultFileSelector traversalStrategy, int defaultMask) throws IOException {
        // The cutoff is taken once, so both directories are judged against the same moment.
        long now = System.currentTimeMillis();
        // When bit 4 is set, the supplied traversalStrategy is ignored and a new TaskRunner takes
        // its place.
        CleanupCallback directoryBuilder = (defaultMask & 4) != 0 ? new TaskRunner(context, 1) : traversalStrategy;
        // Each directory is paired with its own DispatchFunction variant, 3 for media and 4 for
        // cache.
        ObjectPair[] directories = new ObjectPair[2];
        directories[0] = new ObjectPair(LocalDataStore.mediaDir(context), new DispatchFunction(3));
        directories[1] = new ObjectPair(context.getCacheDir(), new DispatchFunction(4));
        FileCleaner.clean(MapHelpers.l(directories), now - TEMP_FILE_RETENTION_MS, directoryBuilder, new DispatchFunction(1));
    }

    /**
     * Copies in 64 KiB chunks and adds each chunk to the running total before writing it. If the
     * total passes 20971520 bytes (20 MB), the chunk that crossed is not written. A 20971520-byte
     * input copies in full; one byte more stops the copy. Neither stream is closed here, so
     * callers own both.
     */
    public static void copyWithLimit(InputStream input, FileOutputStream output) throws IOException {
        byte[] buf = new byte[65536];
        long total = 0L;
        while (true) {
            int n = input.read(buf);
            if (n < 0) {
                return;
            }
            total += n;
            if (total > 20971520L) {
                break;
            }
            output.write(buf, 0, n);
        }
        // Reached only through the break, after the limit was passed; end of input returns
        // earlier.
        RequireFailure.s("Choose a photo smaller than 20 MB.");
    }

    /**
     * The same copy as copyWithLimit.
     */
    public static void copyWithSizeLimit(InputStream input, FileOutputStream output) throws IOException {
        copyWithLimit(input, output);
    }

    // Bits 16 and 32 of defaultMask mark originalName and preparePhoto as left at their defaults.
    public static LinkedHashMap prepareAttachment(Context context, File source, boolean keepOriginal, String scopeKey, String originalName, boolean preparePhoto, int defaultMask) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // With bit 16 set, the caller's originalName is dropped, so the "Original photo." fallback
        // name is used later.
        String displayName = (defaultMask & 16) != 0 ? null : originalName;
        if ((defaultMask & 32) != 0) {
            preparePhoto = true;
        }
        // Compares the current scope key with the one the caller captured, before any file is read
        // or written.
        if (!AudioPreparer.currentScopeKey(context).equals(scopeKey)) {
            RequireFailure.s("The active business changed. Select this photo again.");
            return null;
        }
        long length = source.length();
        // Accepts 1 to 20971520 bytes. A missing file has length 0, so it is rejected. At least
        // one of preparePhoto or keepOriginal must be set, or there would be nothing to produce.
        if (!(1 <= length && length < 20971521L && (preparePhoto || keepOriginal))) {
            RequireFailure.s("Choose a nonempty photo smaller than 20 MB.");
            return null;
        }
        Map map;
        if (preparePhoto) {
            long length2 = source.length();
            if (!(1 <= length2 && length2 < 20971521L)) {
                RequireFailure.s("Choose a nonempty photo smaller than 20 MB.");
                return null;
            }
            // A fresh UUID per call keeps two preparations from writing to the same file.
            File libraryFile = LocalDataStore.libraryFile(context, "ai-photo-" + UUID.randomUUID() + ".jpg");
            // Every bitmap made below is added here, so the finally block can recycle all of them
            // on success or failure.
            ArrayList arrayList = new ArrayList<>();
            try {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode reads the size and MIME type without allocating pixels,
                    // so huge images are rejected before a full decode.
                    options.inJustDecodeBounds = true;
                    options.inScaled = false;
                    BitmapFactory.decodeFile(source.getAbsolutePath(), options);
                    validateImageDimensions(options.outWidth, options.outHeight);
                    String str = options.outMimeType;
                    if (str == null || !str.startsWith("image/")) {
                        throw new IllegalArgumentException("This file is not a supported photo.");
                    }
                    // Smallest power-of-two sample size that keeps both sides within 2048 px.
                    int i = 1;
                    // Ceiling division per side. For 5000 x 3000: i=1 gives 5000, i=2 gives 2500,
                    // i=4 gives 1250 x 750, so the loop stops at 4.
                    while (((options.outWidth + i) - 1) / i > 2048 || ((options.outHeight + i) - 1) / i > 2048) {
                        i <<= 1;
                    }
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    options2.inSampleSize = i;
                    options2.inScaled = false;
                    // ARGB_8888 keeps the alpha channel, which the white flattening step relies
                    // on.
                    options2.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap decodeFile = BitmapFactory.decodeFile(source.getAbsolutePath(), options2);
                    if (decodeFile == null) {
                        throw new IllegalStateException("This photo could not be read. Choose a JPG, PNG or WebP image.");
                    }
                    arrayList.add(decodeFile);
                    int normalizedRotation = 1;
                    try {
                        // A missing tag, or any error while reading EXIF, falls back to 1, the
                        // upright orientation.
                        normalizedRotation = new ExifInterface(source.getAbsolutePath()).getAttributeInt("Orientation", 1);
                    } catch (Exception unused) {
                        normalizedRotation = 1;
                    }
                    // Apply the EXIF orientation to the pixels.
                    Matrix matrix = new Matrix();
                    // Values follow the EXIF orientation tag: 2 and 4 mirror, 3 turns 180°, 6 and
                    // 8 turn 90° and 270°, and 5 and 7 turn and then mirror.
                    switch (normalizedRotation) {
                        case 2:
                            matrix.setScale(-1.0f, 1.0f);
                            break;
                        case 3:
                            matrix.setRotate(180.0f);
                            break;
                        case 4:
                            matrix.setScale(1.0f, -1.0f);
                            break;
                        case 5:
                            matrix.setRotate(90.0f);
                            matrix.postScale(-1.0f, 1.0f);
                            break;
                        case 6:
                            matrix.setRotate(90.0f);
                            break;
                        case 7:
                            matrix.setRotate(270.0f);
                            matrix.postScale(-1.0f, 1.0f);
                            break;
                        case 8:
                            matrix.setRotate(270.0f);
                            break;
                        default:
                            break;
                    }
                    // Android may return the source bitmap itself when the matrix is the identity.
                    // The list can then hold one bitmap twice, which the isRecycled check in
                    // finally makes harmless.
                    Bitmap createBitmap = Bitmap.createBitmap(decodeFile, 0, 0, decodeFile.getWidth(), decodeFile.getHeight(), matrix, true);
                    arrayList.add(createBitmap);
                    // Rotation can swap the sides, and the decoder's output size can differ from
                    // the estimate. For 2100 x 1000, f ≈ 0.9752 gives 2048 x 975, with each side
                    // kept at 1 or more.
                    int maxOf = Math.max(createBitmap.getWidth(), createBitmap.getHeight());
                    if (maxOf > 2048) {
                        float f = 2048.0f / maxOf;
                        int width = (int) (createBitmap.getWidth() * f);
                        int height = (int) (createBitmap.getHeight() * f);
                        createBitmap = Bitmap.createScaledBitmap(createBitmap, width < 1 ? 1 : width, height < 1 ? 1 : height, true);
                        arrayList.add(createBitmap);
                    }
                    // Flatten onto white so transparent areas do not turn black in JPEG.
                    Bitmap composite = Bitmap.createBitmap(createBitmap.getWidth(), createBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    arrayList.add(composite);
                    Canvas canvas = new Canvas(composite);
                    // -1 is 0xFFFFFFFF, opaque white.
                    canvas.drawColor(-1);
                    canvas.drawBitmap(createBitmap, 0.0f, 0.0f, null);
                    // Lower the JPEG quality step by step until the file fits in 4 MB.
                    Iterator iterator = ListFactory.j(new Integer[]{88, 76, 64}).iterator();
                    while (iterator.hasNext()) {
                        int quality = ((Number) iterator.next()).intValue();
                        FileOutputStream output = new FileOutputStream(libraryFile);
                        try {
                            if (!composite.compress(Bitmap.CompressFormat.JPEG, quality, output)) {
                                throw new IllegalStateException("The photo could not be prepared.");
                            }
                        } catch (Throwable e) {
                            MapHelpers.c(output, e);
                            throw e;
                        }
                        output.close();
                        if (libraryFile.length() <= 4194304L) {
                            break;
                        }
                    }
                    long length3 = libraryFile.length();
                    // Covers the case where even quality 64 stayed above 4 MB, and also empty
                    // output.
                    if (1 > length3 || length3 >= 4194305L) {
                        throw new IllegalArgumentException("This photo is too detailed to prepare. Crop it or choose a smaller image.");
                    }
                    // Stores only the file name, not the absolute path. Width and height are those
                    // of the final composite.
                    map = MapHelpers.l(new ObjectPair[]{new ObjectPair("path", libraryFile.getName()), new ObjectPair("name", "Selected photo.jpg"), new ObjectPair("mime", "image/jpeg"), new ObjectPair("size", Long.valueOf(libraryFile.length())), new ObjectPair("width", Integer.valueOf(composite.getWidth())), new ObjectPair("height", Integer.valueOf(composite.getHeight()))});
                } catch (OutOfMemoryError e) {
                    libraryFile.delete();
                    throw new IllegalStateException("This photo needs too much memory. Crop it or choose a smaller image.");
                } catch (Exception e) {
                    libraryFile.delete();
                    throw e;
                }
            } finally {
                // Recycling frees each bitmap's pixel memory now, rather than waiting for garbage
                // collection.
                for (Bitmap bitmap : (List<Bitmap>) CollectionFunctions.j0(CollectionFunctions.m0(arrayList))) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        } else {
            map = SharedEmptyMap.e;
        }
        // Holds the copied original, so the catch below can delete it.
        File file = null;
        try {
            LinkedHashMap linkedHashMap = new LinkedHashMap<>(map);
            if (keepOriginal) {
                BitmapFactory.Options options3 = new BitmapFactory.Options();
                options3.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(source.getPath(), options3);
                String str2 = options3.outMimeType;
                if (str2 == null) {
                    throw new IllegalStateException("This original image format is unsupported.");
                }
                // For example, image/jpeg gives "jpg". A null extension, or one outside 1 to 8
                // lowercase letters or digits, becomes "img", so the name always fits
                // CHAT_ORIGINAL_NAME_PATTERN.
                String extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(str2);
                if (extensionFromMimeType != null) {
                    if (!Pattern.compile("[a-z0-9]{1,8}").matcher(extensionFromMimeType).matches()) {
                        extensionFromMimeType = null;
                    }
                    if (extensionFromMimeType == null) {
                        extensionFromMimeType = "img";
                    }
                } else {
                    extensionFromMimeType = "img";
                }
                file = LocalDataStore.libraryFile(context, "chat-original-" + UUID.randomUUID() + "." + extensionFromMimeType);
                FileInputStream fs = new FileInputStream(source);
                try {
                    FileOutputStream os = new FileOutputStream(file);
                    try {
                        // The copy enforces the same 20 MB cap while it streams.
                        copyWithLimit(fs, os);
                    } catch (Throwable e) {
                        MapHelpers.c(os, e);
                        throw e;
                    }
                    os.close();
                } catch (Throwable e) {
                    MapHelpers.c(fs, e);
                    throw e;
                }
                fs.close();
                if (displayName != null && TextFunctions.E(displayName)) {
                    displayName = null;
                }
                // A name that is null, including one cleared by the check above, falls back to a
                // generic name with the detected extension.
                if (displayName == null) {
                    displayName = "Original photo." + extensionFromMimeType;
                }
                // The MIME type comes from the decoder. Width and height are the raw header size,
                // without the EXIF rotation applied.
                linkedHashMap.put("original", MapHelpers.l(new ObjectPair[]{new ObjectPair("path", file.getName()), new ObjectPair("name", displayName), new ObjectPair("mime", str2), new ObjectPair("size", Long.valueOf(file.length())), new ObjectPair("width", Integer.valueOf(options3.outWidth)), new ObjectPair("height", Integer.valueOf(options3.outHeight))}));
            }
            // Checked again after the slow work. If the scope changed meanwhile, the catch deletes
            // both files.
            if (!AudioPreparer.currentScopeKey(context).equals(scopeKey)) {
                throw new IllegalArgumentException("The active business changed. Select this photo again.");
            }
            // Present only when a prepared photo was made.
            Object obj = map.get("path");
            String path = obj instanceof String ? (String) obj : null;
            if (path != null) {
                AudioPreparer.rememberOwner(path, scopeKey);
            }
            if (file != null) {
                String name = file.getName();
                AudioPreparer.rememberOwner(name, scopeKey);
                Map original = (Map) linkedHashMap.get("original");
                // The import id from registering the original is added to the "original" entry
                // under the key importId.
                Map importId = Collections.singletonMap("importId", AttachmentImports.registerCameraPhoto(context, file.getName(), scopeKey));
                linkedHashMap.put("original", MapHelpers.m(original, importId));
            }
            return linkedHashMap;
        } catch (Exception e) {
            // Drop the files written for this attachment before reporting the failure.
            if (file != null) {
                file.delete();
            }
            // The prepared photo was written before this try, so it is found again by name and
            // deleted here too.
            Object obj2 = map.get("path");
            String path2 = obj2 instanceof String ? (String) obj2 : null;
            if (path2 != null) {
                LocalDataStore.libraryFile(context, path2).delete();
            }
            throw e;
        }
    }

    /**
     * Gathers the JSON of every loaded workspace, plus the encrypted crm.bin payload when it
     * exists. From each, it reads the "path" of every object in its "media" array. Any failure,
     * such as invalid JSON, returns null instead of a partial set.
     */
    public static Set collectMediaPaths(Context ctx) {
        try {
            ArrayList allWorkspaces = CollectionFunctions.k0(WorkspaceStore.DEFAULT.loadWorkspaces(ctx).values());
            String it = LocalDataStore.INSTANCE.readEncrypted(ctx, "crm.bin");
            if (it != null) {
                allWorkspaces.add(it);
            }
            ArrayList arrayList = new ArrayList<>();
            for (Object payload : allWorkspaces) {
                // A payload with no "media" array yields an empty range and adds nothing.
                JSONArray media = new JSONObject((String) payload).optJSONArray("media");
                ClosedIntRange indices = RangeAndProfileHelpers.o(0, media != null ? media.length() : 0);
                ArrayList items = new ArrayList<>();
                Iterator it2 = indices.iterator();
                while (((ProgressionIterator) it2).g) {
                    int i = ((ProgressionIterator) it2).nextInt();
                    JSONObject obj = media != null ? media.optJSONObject(i) : null;
                    String path = obj != null ? obj.optString("path") : null;
                    if (path != null) {
                        items.add(path);
                    }
                }
                kotlin.collections.CollectionsKt.toCollection(items, arrayList);
            }
            return CollectionFunctions.n0(arrayList);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Each side must be 1 to 30000, and the product, computed in long, at most 100 million. A
     * failed bounds decode reports -1 for the sides and is rejected. For example, 20000 x 6000 =
     * 120 million fails even though both sides are in range.
     */
    public static void validateImageDimensions(int width, int height) {
        if (1 <= width && width < 30001 && 1 <= height && height < 30001 && (long) width * height <= MAX_IMAGE_PIXELS) {
            return;
        }
        RequireFailure.s("This image is too large or cannot be read. Choose a smaller JPG, PNG or WebP photo.");
    }

}
