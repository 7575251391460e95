// Stands in, as a Robolectric shadow, for the PDF engine behind android.graphics.pdf.PdfRenderer (android.graphics.pdf.PdfProcessor, pdfium underneath), which Robolectric can't run: it counts a PDF's pages and renders each as a plain white page.
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * PdfRenderer itself runs as on a phone (its checks, pages and closing); only its engine is
 * replaced. create reads the file from the start: each "N G obj ... endobj" with /Type /Page is a
 * page, in the order of the file, and its size in points is its /MediaBox or the one it inherits
 * through /Parent from /Pages. Objects inside compressed object streams, /Rotate and /CropBox are
 * not read. A file that doesn't start with %PDF- is refused as pdfium refuses it. renderPage paints
 * the page white over the bitmap (or its clip); the page's text and drawings are not drawn.
 */
@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false, minSdk = 35)
public class ShadowPdfProcessor {
    static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
    static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b");
    static final Pattern PARENT = Pattern.compile("/Parent\\s+(\\d+)\\s+\\d+\\s+R");
    static final String NUMBER = "\\s*(-?[\\d.]+)";
    static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[" + NUMBER + NUMBER + NUMBER + NUMBER + "\\s*\\]");

    /** Width and height in points of each page of the open document. */
    public final List<int[]> pages = new ArrayList<>();

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        FileInputStream in = new FileInputStream(input.getFileDescriptor());
        in.getChannel().position(0);
        String pdf = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF-")) {
            throw new IOException("Unable to load the document!");
        }
        Map<String, String> objects = new LinkedHashMap<>();
        for (Matcher object = OBJECT.matcher(pdf); object.find(); ) {
            objects.put(object.group(1), object.group(2));
        }
        pages.clear();
        for (String page : objects.values()) {
            if (!PAGE.matcher(page).find()) {
                continue;
            }
            Matcher box = MEDIA_BOX.matcher(page);
            for (String node = page; !box.find(); ) {
                Matcher parent = PARENT.matcher(node);
                node = parent.find() ? objects.get(parent.group(1)) : null;
                if (node == null) {
                    throw new IOException("Unable to load the document!");
                }
                box = MEDIA_BOX.matcher(node);
            }
            pages.add(new int[] {
                    (int) Math.abs(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                    (int) Math.abs(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))});
        }
    }

    @Implementation
    protected int getNumPages() {
        return pages.size();
    }

    @Implementation
    protected int getPageWidth(int page) {
        return pages.get(page)[0];
    }

    @Implementation
    protected int getPageHeight(int page) {
        return pages.get(page)[1];
    }

    /** Pages hold nothing open here, so there is nothing to load. */
    @Implementation
    protected void retainPage(int page) {
    }

    /** Pages hold nothing open here, so there is nothing to free. */
    @Implementation
    protected void releasePage(int page) {
    }

    @Implementation
    protected void renderPage(int page, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean renderForms) {
        Canvas canvas = new Canvas(bitmap);
        if (clip != null) {
            canvas.clipRect(clip);
        }
        canvas.drawColor(Color.WHITE);
    }

    @Implementation
    protected void ensurePdfDestroyed() {
        pages.clear();
    }
}
