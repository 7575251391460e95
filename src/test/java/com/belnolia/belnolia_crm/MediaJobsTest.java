/*
 * Robolectric tests that drive the app's channel methods by name, with key-value arguments, and
 * check the returned maps or the error messages. The methods cover device folders, picked library
 * files, call recordings, AI attachments, camera and audio input, PDF pages and the business
 * library. Fixture helpers write real files under PhoneDocuments.base and return content URIs for
 * them. A picker result is supplied to a pending call with answer or failure, keyed on the
 * picker's intent action. Every test that writes fixtures calls setUpDocs first, and imported
 * copies are read back from filesDir/media at the relative path each call returns.
 */
package com.belnolia.belnolia_crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.DocumentsContract;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 9, 22, 23, 31, 32 (device folders, library files, business library, call recordings, AI attachments). */
public class MediaJobsTest extends ChannelHarness {
    /**
     * Every tree and document URI in these tests is built on this documents authority.
     */
    static final String DOCS = PhoneDocuments.AUTHORITY;
    /**
     * DEVICE and WS are the expected identity and workspace pair; passing another workspace such
     * as "other" or "team_x_y" is what produces the changed-business refusals below.
     */
    static final String DEVICE = "device";
    static final String WS = "personal";
    /**
     * Intent action of the folder picker, used to match the result that answer or failure delivers
     * when a device folder is added.
     */
    static final String TREE = "android.intent.action.OPEN_DOCUMENT_TREE";

    /**
     * The tree's document id is whatever string is passed, so "Music/song.mp3" yields a tree
     * rooted at a file rather than a folder, which deviceFolderRefusals relies on.
     */
    Uri treeUri(String folder) {
        return DocumentsContract.buildTreeDocumentUri(DOCS, folder);
    }

    /** A file in a device folder. */
    Uri deviceFile(String folder, String path, String text) throws Exception {
        // The file goes to folder/path under the fake storage base, and the returned URI's
        // document id is that same relative path, so the URI and the bytes on disk stay paired;
        // mkdirs creates nested folders such as Quotes first.
        File file = new File(PhoneDocuments.base, folder + "/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return DocumentsContract.buildDocumentUriUsingTree(treeUri(folder), folder + "/" + path);
    }

    void setUpDocs() {
        // Puts the fake device storage in a "device-storage" directory beside the cache directory,
        // inside the app's own data directory.
        PhoneDocuments.install(activity, new File(activity.getCacheDir().getParentFile(), "device-storage"));
    }

    Map addFolder(String folder) {
        // The picker is answered with a tree URI that carries both the read and the persistable
        // grant flags; deviceFolderRefusals shows that a tree with no grant flags is refused as
        // unreadable.
        AtomicReference<Object> pending = send("addDeviceMediaSource", "expectedIdentity", DEVICE, "expectedWorkspaceId", WS);
        Intent data = new Intent().setData(treeUri(folder)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        return (Map) answer(pending, TREE, Activity.RESULT_OK, data);
    }

    @Test
    public void deviceFolderIsAddedSearchedImportedAndRemoved() throws Exception {
        // The quote sits in a Quotes subfolder, and photo.png has a PNG name but text bytes; a
        // "quote" search limited to documents must return just the quote.
        setUpDocs();
        deviceFile("Clients", "Quotes/acme-quote.txt", "Quote for ACME");
        deviceFile("Clients", "photo.png", "not really a png");
        Map added = addFolder("Clients");
        assertEquals(false, added.get("cancelled"));
        Map source = (Map) added.get("source");
        assertEquals("Clients", source.get("name"));

        // The listing must equal exactly the source map returned by the add, and the scope says
        // that search matches file names.
        Map listed = (Map) call("listDeviceMediaSources", "expectedIdentity", DEVICE, "expectedWorkspaceId", WS);
        assertEquals(List.of(source), listed.get("sources"));
        assertEquals("file_names", listed.get("searchScope"));

        Map found = (Map) call("searchDeviceMedia", "expectedIdentity", DEVICE, "expectedWorkspaceId", WS, "query", "quote", "fileType", "document");
        List items = (List) found.get("items");
        assertEquals(1, items.size());
        Map hit = (Map) items.get(0);
        assertEquals("acme-quote.txt", hit.get("name"));
        assertEquals("text/plain", hit.get("mime"));

        // The search handle is how the file is named for import; limits of 5 items and 1,000,000
        // bytes easily cover the 14-byte quote.
        Map imported = (Map) call("importDeviceMediaSelection", "expectedIdentity", DEVICE, "expectedWorkspaceId", WS,
                "handles", List.of(hit.get("handle")), "maxItems", 5, "maxTotalBytes", 1000000, "imagesOnly", false);
        Map item = (Map) ((List) imported.get("items")).get(0);
        assertEquals(item.toString(), "ready", item.get("status"));
        assertNotNull(item.get("importId"));

        // Removal answers removed true, and the next listing is empty because this was the only
        // source.
        assertEquals(Map.of("removed", true), call("removeDeviceMediaSource", "expectedIdentity", DEVICE, "expectedWorkspaceId", WS, "sourceId", source.get("id")));
        assertEquals(List.of(), ((Map) call("listDeviceMediaSources", "expectedIdentity", DEVICE, "expectedWorkspaceId", WS)).get("sources"));
    }

    /** A document the picker hands back (content://AUTHORITY/document/Downloads%2F<path>). */
    Uri picked(String path, byte[] content) throws Exception {
        // Same layout as deviceFile but under Downloads, and it returns a plain document URI
        // without a tree, as a single-document picker hands back.
        File file = new File(PhoneDocuments.base, "Downloads/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return DocumentsContract.buildDocumentUri(DOCS, "Downloads/" + path);
    }

    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 40 by 30 RGB image encoded as PNG; the 40 and 30 come back later as the width
        // and height in the capture and readable-preview assertions.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    static View button(View view, String text) {
        // Depth-first search of the view tree for the first TextView whose text equals the label
        // exactly; Buttons match because they are TextViews, children are visited in index order,
        // and null comes back when nothing matches, so a missing label surfaces as a
        // NullPointerException at the click.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void libraryFilesArePickedOpenedViewedSavedAndDeleted() throws Exception {
        setUpDocs();
        Intent data = new Intent();
        // The three picks, five-byte text, PNG and WAV, share one ClipData, and the results must
        // come back in the same order because files.get(0), get(1) and get(2) are read by
        // position.
        data.setClipData(ClipData.newRawUri("", picked("notes.txt", "hello".getBytes(StandardCharsets.UTF_8))));
        data.getClipData().addItem(new ClipData.Item(picked("photo.png", png())));
        data.getClipData().addItem(new ClipData.Item(picked("voice.wav", VoiceJobsTest.wav(480000))));
        List files = (List) answer(send("pickFiles"), "android.intent.action.OPEN_DOCUMENT", Activity.RESULT_OK, data);
        assertEquals(3, files.size());
        Map notes = (Map) files.get(0);
        assertEquals("notes.txt", notes.get("name"));
        assertEquals(5L, ((Number) notes.get("size")).longValue());
        String notesPath = (String) notes.get("path");
        // Reading the copy under filesDir/media at the returned path back as "hello" shows that
        // the picked bytes were copied into the library.
        assertEquals("hello", new String(Files.readAllBytes(new File(activity.getFilesDir(), "media/" + notesPath).toPath()), StandardCharsets.UTF_8));
        String photoPath = (String) ((Map) files.get(1)).get("path");

        // No viewer app is installed here; once one is, openFile offers a chooser.
        assertEquals("No viewer is installed for this file type. You can share it to another app instead.", error("openFile", "path", notesPath).getMessage());
        // Registers a fake activity that handles ACTION_VIEW in the default category for any MIME
        // type, so the same openFile call now starts a chooser instead of failing.
        ComponentName viewerApp = new ComponentName("viewer.app", "viewer.app.View");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewerApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewerApp, filter);
        call("openFile", "path", notesPath);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Open library file", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The wrapped view intent must point at a FileProvider URI for the media copy, using the
        // package's ".files" authority, rather than at the picked document.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", new File(activity.getFilesDir(), "media/" + notesPath)), view.getData());

        call("openMediaViewer", "path", photoPath);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(CrmMediaViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // setup takes the viewer through create, start and resume; the status is polled with
        // idleUntil because its final text only appears after idling.
        CrmMediaViewerActivity shown = Robolectric.buildActivity(CrmMediaViewerActivity.class, viewer).setup().get();
        idleUntil(() -> shown.status.getText().toString().endsWith("original retained"));
        assertTrue(shown.status.getText().toString(), shown.status.getText().toString().endsWith("pinch to zoom · original retained"));
        assertTrue(!shown.isFinishing());
        // A ticket is used once.
        assertTrue(Robolectric.buildActivity(CrmMediaViewerActivity.class, viewer).setup().get().isFinishing());
        // Audio plays in the viewer; the chosen speed shows in the progress line.
        PhoneAudio.install(activity);
        call("openMediaViewer", "path", ((Map) files.get(2)).get("path"));
        // PhoneAudio is installed before this viewer opens, and the click waits for prepared so
        // the speed button acts on a ready player.
        CrmMediaViewerActivity player = Robolectric.buildActivity(CrmMediaViewerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idleUntil(() -> player.prepared);
        button(player.getWindow().getDecorView(), "1.5×").performClick();
        // Idling the main looper for one second lets the progress line refresh so it ends with the
        // chosen speed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(player.status.getText().toString(), player.status.getText().toString().endsWith(" · 1.5×"));

        // The create-document picker is answered with an empty export.csv, and "a,b" is then found
        // in that file; the second call differs only in its expected workspace "other" and is
        // refused.
        AtomicReference<Object> save = send("saveTextFile", "text", "a,b", "name", "belnolia-clients.csv", "mime", "text/csv", "expectedWorkspaceId", WS, "expectedActorId", DEVICE);
        assertEquals(true, answer(save, "android.intent.action.CREATE_DOCUMENT", Activity.RESULT_OK, new Intent().setData(picked("export.csv", new byte[0]))));
        assertEquals("a,b", new String(Files.readAllBytes(new File(PhoneDocuments.base, "Downloads/export.csv").toPath()), StandardCharsets.UTF_8));
        assertEquals("The active business changed. Open client export again.",
                error("saveTextFile", "text", "a,b", "name", "belnolia-clients.csv", "mime", "text/csv", "expectedWorkspaceId", "other", "expectedActorId", DEVICE).getMessage());

        Uri huge = picked("huge.bin", new byte[0]);
        // setLength extends huge.bin to 1L << 31 = 2,147,483,648 bytes without writing any
        // content, which is over the 1 GB limit named in the refusal.
        try (RandomAccessFile sparse = new RandomAccessFile(new File(PhoneDocuments.base, "Downloads/huge.bin"), "rw")) { sparse.setLength(1L << 31); }
        assertEquals("Please choose files smaller than 1 GB.", failure(send("pickFiles"), "android.intent.action.OPEN_DOCUMENT", new Intent().setData(huge)).getMessage());

        call("deleteFile", "path", notesPath);
        // Deleting by library path removes the media copy itself.
        assertTrue(!new File(activity.getFilesDir(), "media/" + notesPath).exists());
    }

    /**
     * Arguments alternate between entry name and entry text, so i steps by 2, and an odd count
     * throws ArrayIndexOutOfBoundsException at i + 1; try-with-resources closes the
     * ZipOutputStream, which finishes the archive before toByteArray reads it.
     */
    static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toByteArray();
    }

    /**
     * Declares the r namespace prefix used by the relationship-id attributes in the workbook and
     * presentation parts; the leading space lets it be appended right after an element name.
     */
    static final String R = " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"";

    static byte[] docx() throws Exception {
        // A minimal Word package with only word/document.xml; the assistant test expects "Docx
        // body text" in its extracted text.
        return zip("word/document.xml", "<w:document xmlns:w=\"w\"><w:body><w:p><w:r><w:t>Docx body text</w:t></w:r></w:p></w:body></w:document>");
    }

    static byte[] xlsx() throws Exception {
        // The sheet named Budget points at rId1, which the relationships part maps to
        // worksheets/sheet1.xml; there the first cell has t="s" and value 0, meaning shared string
        // 0, "Total", and the second cell holds 42 directly.
        return zip("xl/_rels/workbook.xml.rels", "<Relationships><Relationship Id=\"rId1\" Target=\"worksheets/sheet1.xml\"/></Relationships>",
                "xl/workbook.xml", "<workbook" + R + "><sheets><sheet name=\"Budget\" r:id=\"rId1\"/></sheets></workbook>",
                "xl/sharedStrings.xml", "<sst><si><t>Total</t></si></sst>",
                "xl/worksheets/sheet1.xml", "<worksheet><sheetData><row><c t=\"s\"><v>0</v></c><c><v>42</v></c></row></sheetData></worksheet>");
    }

    static byte[] pptx() throws Exception {
        // The presentation lists one slide by rId2, resolved through presentation.xml.rels to
        // slides/slide1.xml, whose a:t text "Slide title" is what extraction must find.
        return zip("ppt/_rels/presentation.xml.rels", "<Relationships><Relationship Id=\"rId2\" Target=\"slides/slide1.xml\"/></Relationships>",
                "ppt/presentation.xml", "<p:presentation xmlns:p=\"p\"" + R + "><p:sldIdLst><p:sldId r:id=\"rId2\"/></p:sldIdLst></p:presentation>",
                "ppt/slides/slide1.xml", "<p:sld xmlns:p=\"p\" xmlns:a=\"a\"><a:t>Slide title</a:t></p:sld>");
    }

    @Test
    public void callRecordingIsPickedAndDiscarded() throws Exception {
        setUpDocs();
        AtomicReference<Object> pending = send("pickCallRecording", "expectedIdentity", DEVICE, "expectedWorkspaceId", WS);
        // The picked content is only ASCII marker text, not playable audio; the checks are the
        // reported audio/x-wav type and a copy named call-import-….wav under filesDir/media.
        Map recording = (Map) answer(pending, "android.intent.action.OPEN_DOCUMENT", Activity.RESULT_OK,
                new Intent().setData(picked("call.wav", "RIFF....WAVE".getBytes(StandardCharsets.UTF_8))));
        assertEquals("audio/x-wav", recording.get("mime"));
        String path = (String) recording.get("path");
        assertTrue(path, path.startsWith("call-import-") && path.endsWith(".wav"));
        File file = new File(activity.getFilesDir(), "media/" + path);
        assertTrue(file.isFile());
        // A recording whose provider gives no MIME type is refused.
        Uri untyped = Uri.parse("content://recordings/call/7");
        // registerInputStream lets the shadow resolver open this URI with no provider behind it.
        shadowOf(activity.getContentResolver()).registerInputStream(untyped, new ByteArrayInputStream("RIFF....WAVE".getBytes(StandardCharsets.UTF_8)));
        pending = send("pickCallRecording", "expectedIdentity", DEVICE, "expectedWorkspaceId", WS);
        assertEquals("Choose a supported audio recording such as M4A, MP3 or WAV.",
                failure(pending, "android.intent.action.OPEN_DOCUMENT", new Intent().setData(untyped)).getMessage());

        // A name that is not a temporary call import is refused.
        assertEquals("Only a temporary call import can be removed here.", error("discardCallRecording", "path", "notes.txt").getMessage());
    }

    @Test
    public void assistantAttachmentsAreImportedReadAndReleased() throws Exception {
        setUpDocs();
        Intent data = new Intent();
        // Three Office packages are picked together under limits of 5 items and 1,000,000 bytes,
        // and item i is checked against texts[i], so results must keep pick order.
        data.setClipData(ClipData.newRawUri("", picked("plan.docx", docx())));
        data.getClipData().addItem(new ClipData.Item(picked("budget.xlsx", xlsx())));
        data.getClipData().addItem(new ClipData.Item(picked("deck.pptx", pptx())));
        AtomicReference<Object> pending = send("pickAssistantAttachments", "expectedIdentity", DEVICE, "expectedWorkspaceId", WS, "maxItems", 5, "maxTotalBytes", 1000000, "imagesOnly", false);
        Map picked = (Map) answer(pending, "android.intent.action.OPEN_DOCUMENT", Activity.RESULT_OK, data);
        List items = (List) picked.get("items");
        assertEquals(3, items.size());
        String[] texts = {"Docx body text", "Total", "Slide title"};
        for (int i = 0; i < 3; i++) {
            Map item = (Map) items.get(i);
            assertEquals(item.toString(), "ready", item.get("status"));
            // Each item must read at revision "1" with its expected text, have its extraction
            // released by id, and yield a document preview backed by an existing file.
            Map read = (Map) call("readAiAttachment", "path", item.get("path"), "revision", "1");
            assertTrue(read.toString(), ((String) read.get("text")).contains(texts[i]));
            call("releaseAiExtraction", "extractionId", read.get("extractionId"));
            Map preview = (Map) call("getMediaPreview", "path", item.get("path"), "revision", "1");
            assertEquals("document", preview.get("kind"));
            assertTrue(new File((String) preview.get("path")).isFile());
        }
        Map docx = (Map) items.get(0);
        // Completing the docx import fails until saved state holds a media entry with its path;
        // after writeState adds one, the same importId completes. Releasing the xlsx import
        // instead reports savedFileKept false and deletes its media copy.
        assertEquals("Save this file in the current business before completing its import.",
                error("completeAssistantImport", "importId", docx.get("importId")).getMessage());
        call("writeState", "json", "{\"media\":[{\"path\":\"" + docx.get("path") + "\"}]}");
        assertEquals(Map.of("completed", true), call("completeAssistantImport", "importId", docx.get("importId")));
        assertEquals(Map.of("released", true, "savedFileKept", false), call("releaseAssistantImport", "importId", ((Map) items.get(1)).get("importId")));
        assertTrue(!new File(activity.getFilesDir(), "media/" + ((Map) items.get(1)).get("path")).exists());

        // A maxItems of 21 is refused as an invalid limit, and linkedVideoCache must resolve to a
        // path inside the cache directory.
        assertEquals("Invalid attachment selection limits.", error("pickAssistantAttachments", "expectedIdentity", DEVICE, "expectedWorkspaceId", WS, "maxItems", 21).getMessage());
        assertTrue(new File((String) call("linkedVideoCache")).getPath().startsWith(activity.getCacheDir().getPath()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aiCameraAudioAndReadablePreviews() throws Exception {
        setUpDocs();
        AtomicReference<Object> capture = send("captureAiImage", "preserveOriginal", true);
        // The capture is left pending while idleUntil waits for the camera intent; the last
        // segment of its "output" URI names a file that already exists under cache/camera-capture.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent camera = shadowOf(activity).peekNextStartedActivityForResult().intent;
        File photo = new File(activity.getCacheDir(), "camera-capture/" + ((Uri) camera.getParcelableExtra("output")).getLastPathSegment());
        assertTrue(photo.isFile());
        // No photo was taken: the temporary file goes.
        assertEquals(Map.of("cancelled", true), answer(capture, "android.media.action.IMAGE_CAPTURE", Activity.RESULT_CANCELED, null));
        assertTrue(!photo.exists());
        // A photo taken: the camera writes it where the app asked.
        capture = send("captureAiImage", "preserveOriginal", true);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        camera = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // The PNG is written into the camera's output file before RESULT_OK is answered with no
        // data intent, so the original is read from that file and reports image/png at 40 by 30.
        Files.write(new File(activity.getCacheDir(), "camera-capture/" + ((Uri) camera.getParcelableExtra("output")).getLastPathSegment()).toPath(), png());
        Map original = (Map) ((Map) answer(capture, "android.media.action.IMAGE_CAPTURE", Activity.RESULT_OK, null)).get("original");
        assertEquals(List.of("image/png", 40, 30), List.of(original.get("mime"), original.get("width"), original.get("height")));

        Intent data = new Intent();
        data.setClipData(ClipData.newRawUri("", picked("memo.wav", VoiceJobsTest.wav(48000))));
        // memo is wav(48000) and normalizes to 1.0 seconds, so 121 * 48000 is one second past the
        // two-minute limit; scan.png serves the readable-preview check.
        data.getClipData().addItem(new ClipData.Item(picked("long.wav", VoiceJobsTest.wav(121 * 48000))));
        data.getClipData().addItem(new ClipData.Item(picked("scan.png", png())));
        List files = (List) answer(send("pickFiles"), "android.intent.action.OPEN_DOCUMENT", Activity.RESULT_OK, data);
        String memo = (String) ((Map) files.get(0)).get("path");
        String longMemo = (String) ((Map) files.get(1)).get("path");
        PhoneAudio.install(activity);
        Map wav = (Map) call("normalizeAiAudio", "path", memo);
        assertEquals("audio/wav", wav.get("mime"));
        assertEquals(1.0, (Double) wav.get("durationSeconds"), 0.01);
        // The normalized output must begin with the four ASCII bytes RIFF.
        byte[] header = Arrays.copyOf(Files.readAllBytes(new File(activity.getFilesDir(), "media/" + wav.get("path")).toPath()), 4);
        assertEquals("RIFF", new String(header, StandardCharsets.US_ASCII));
        assertEquals("Shared AI voice input supports recordings up to 2 minutes. Choose a shorter recording.",
                error("normalizeAiAudio", "path", longMemo).getMessage());
        // A path that was never imported into the library is refused.
        assertEquals("Select audio from this business's library, or record/import it again here.",
                error("normalizeAiAudio", "path", "elsewhere.m4a").getMessage());

        Map readable = (Map) call("getReadableMediaPreview", "path", ((Map) files.get(2)).get("path"), "revision", "1");
        assertEquals(List.of("image/png", 40, 30), List.of(readable.get("mime"), readable.get("width"), readable.get("height")));
        assertTrue(new File((String) readable.get("path")).isFile());
        // A readable preview of an audio path is refused.
        assertEquals("Open this document with its compatible viewer.", error("getReadableMediaPreview", "path", memo, "revision", "1").getMessage());
    }

    /** A two-page PDF: page 1 takes the Letter box of its /Pages, page 2 has its own A4 landscape box. */
    static byte[] twoPagePdf() {
        // Object 2, the page tree, sets a 612 by 792 MediaBox that page object 3 inherits because
        // it has none; page object 4 carries its own 842 by 595 box.
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 612 792] /Resources << >> >>",
                "<< /Type /Page /Parent 2 0 R >>", "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 842 595] >>"};
        // The cross-reference table begins with the free entry for object 0, hence "0 5" and /Size
        // 5 for four objects.
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 5\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // Each entry records the object's byte offset as ten zero-padded digits; pdf.length()
            // equals that offset because every character is ASCII, one byte each.
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        // start is the table's own offset, written after startxref so a reader can find the table
        // from the end of the file.
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 5 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pdfPagesArePreviewedAndRead() throws Exception {
        setUpDocs();
        List files = (List) answer(send("pickFiles"), "android.intent.action.OPEN_DOCUMENT", Activity.RESULT_OK, new Intent().setData(picked("two.pdf", twoPagePdf())));
        String path = (String) ((Map) files.get(0)).get("path");
        Map preview = (Map) call("getMediaPreview", "path", path, "revision", "1");
        assertEquals(List.of("pdf", "First page"), List.of(preview.get("kind"), preview.get("label")));
        Map readable = (Map) call("getReadableMediaPreview", "path", path, "revision", "1");
        // The first page fits with its long edge at 4096: 4096 × 612 / 792 ≈ 3164.8, shown as 3165
        // wide.
        assertEquals(List.of(3165, 4096, "Readable first page"), List.of(readable.get("width"), readable.get("height"), readable.get("label")));
        Map read = (Map) call("readAiAttachment", "path", path, "revision", "1");
        assertEquals("Visual pages 1 to 2 of 2. Embedded text is not separately extracted.", ((Map) read.get("extraction")).get("scope"));
        Map second = (Map) ((List) read.get("frames")).get(1);
        // Frame 1 is page 2, landscape with width 1536 on the long edge: 1536 × 595 / 842 ≈ 1085.4
        // gives height 1085.
        assertEquals(List.of(2, 1536, 1085), List.of(second.get("pageNumber"), second.get("width"), second.get("height")));
    }

    @Test
    public void deviceFolderRefusals() throws Exception {
        setUpDocs();
        // Both files match an "mp3" search; live.mp3 is rewritten later to change a selected file.
        deviceFile("Music", "song.mp3", "la la");
        Uri song = deviceFile("Music", "live.mp3", "la la la");
        AtomicReference<Object> cancelled = send("addDeviceMediaSource", "expectedIdentity", DEVICE, "expectedWorkspaceId", WS);
        assertEquals(Map.of("cancelled", true), answer(cancelled, TREE, Activity.RESULT_CANCELED, null));
        AtomicReference<Object> unreadable = send("addDeviceMediaSource", "expectedIdentity", DEVICE, "expectedWorkspaceId", WS);
        // A tree with no grant flags is refused as unreadable; the next one has a read grant but
        // names song.mp3, a file, so it is refused as not a folder; "team_x_y" is a different
        // workspace from WS.
        assertEquals("Choose a readable folder.", failure(unreadable, TREE, new Intent().setData(treeUri("Music"))).getMessage());
        assertEquals("Choose a folder.", failure(send("addDeviceMediaSource", "expectedIdentity", DEVICE, "expectedWorkspaceId", WS), TREE,
                new Intent().setData(treeUri("Music/song.mp3")).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)).getMessage());
        assertEquals("The account or business changed. Open file selection again.",
                error("addDeviceMediaSource", "expectedIdentity", DEVICE, "expectedWorkspaceId", "team_x_y").getMessage());

        String sourceId = (String) ((Map) addFolder("Music").get("source")).get("id");
        // Choosing the same folder again reuses its entry; 16 folders per business at most.
        assertEquals(sourceId, ((Map) addFolder("Music").get("source")).get("id"));
        // Music already counts as one folder, so F1 to F15 bring the total to 16, and F16 would be
        // the seventeenth.
        for (int i = 1; i < 16; i++) {
            new File(PhoneDocuments.base, "F" + i).mkdirs();
            addFolder("F" + i);
        }
        new File(PhoneDocuments.base, "F16").mkdirs();
        assertEquals("Remove an unused folder before adding another.", failure(send("addDeviceMediaSource", "expectedIdentity", DEVICE, "expectedWorkspaceId", WS), TREE,
                new Intent().setData(treeUri("F16")).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)).getMessage());

        assertEquals("Enter a file name to search.", error("searchDeviceMedia", "expectedIdentity", DEVICE, "expectedWorkspaceId", WS, "query", " ").getMessage());
        // Both handles then fail in turn: an unknown handle, live.mp3 rewritten with other bytes,
        // the folder's read grant released, and finally the source removed, after which the
        // handles count as unknown again.
        List items = (List) ((Map) call("searchDeviceMedia", "expectedIdentity", DEVICE, "expectedWorkspaceId", WS, "query", "mp3", "fileType", "audio")).get("items");
        assertEquals(2, items.size());
        List<Object> handles = List.of(((Map) items.get(0)).get("handle"), ((Map) items.get(1)).get("handle"));
        assertEquals("Search again before importing these files.", importError(List.of("unknown")));
        Files.write(new File(PhoneDocuments.base, "Music/live.mp3").toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        assertEquals("A selected file changed. Search again before importing.", importError(handles));
        activity.getContentResolver().releasePersistableUriPermission(treeUri("Music"), Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("This folder permission changed. Choose the folder again.", importError(handles));

        assertEquals("Choose a saved folder.", error("removeDeviceMediaSource", "expectedIdentity", DEVICE, "expectedWorkspaceId", WS).getMessage());
        assertEquals("This folder is no longer available.", error("removeDeviceMediaSource", "expectedIdentity", DEVICE, "expectedWorkspaceId", WS, "sourceId", "gone").getMessage());
        call("removeDeviceMediaSource", "expectedIdentity", DEVICE, "expectedWorkspaceId", WS, "sourceId", sourceId);
        assertEquals("Search again before importing these files.", importError(handles));
    }

    /**
     * Imports the given handles with fixed limits and returns only the error message, so each
     * refusal above is a one-line assertion.
     */
    String importError(List<Object> handles) {
        return error("importDeviceMediaSelection", "expectedIdentity", DEVICE, "expectedWorkspaceId", WS, "handles", handles, "maxItems", 5, "maxTotalBytes", 1000000).getMessage();
    }

    @Test
    public void businessLibraryStaysBehindTeamSignIn() throws Exception {
        // One argument list serves four methods: with the device identity and personal workspace
        // they report a changed business, and with no arguments they ask for an active business;
        // the next three methods, given h1, ask for the shared file to be opened again.
        Object[] device = {"expectedIdentity", DEVICE, "expectedWorkspaceId", WS, "handle", "h1", "action", "preview", "bytes", new byte[] {1}, "name", "a.docx", "mime", "text/plain"};
        for (String method : List.of("prepareBusinessLibraryFile", "saveBusinessLibraryDownload", "pickBusinessLibraryFile", "chooseBusinessLibraryDestination")) {
            assertEquals(method, "Your active business changed.", error(method, device).getMessage());
            assertEquals(method, "Choose an active business.", error(method).getMessage());
        }
        for (String method : List.of("openBusinessLibraryPreview", "shareBusinessLibraryFile", "readBusinessOfficePreview")) {
            assertEquals(method, "Open this shared file again.", error(method, "expectedIdentity", DEVICE, "expectedWorkspaceId", WS, "handle", "h1").getMessage());
        }
        // Without a team session, renewing h1 gives false while releasing it gives true.
        assertEquals(false, call("renewBusinessLibraryPreview", "expectedIdentity", DEVICE, "expectedWorkspaceId", WS, "handle", "h1"));
        assertEquals(true, call("releaseBusinessLibraryFile", "handle", "h1"));

        // Signed in to team t1, a second preview replaces the first viewer and stays open.
        call("setCloudSession", "value", new JSONObject().put("accessToken", "cloud-u1-4f9c2a7e1b3d5860")
                .put("expiresAt", System.currentTimeMillis() + 7200000L).put("user", new JSONObject().put("id", "u1")).toString());
        call("writeState", "json", new JSONObject().put("settings", new JSONObject().put("cloudWorkspace", new JSONObject().put("teamId", "t1")
                .put("userId", "u1").put("accessEpoch", "e1").put("leaseUntil", System.currentTimeMillis() + 3600000L))).toString());
        List<org.robolectric.android.controller.ActivityController<CrmMediaViewerActivity>> viewers = new java.util.ArrayList<>();
        Object handle = null;
        // Each pass prepares a PNG preview, opens it and keeps the started viewer's controller;
        // afterwards handle holds the second file's handle.
        for (String name : List.of("a.png", "b.png")) {
            handle = call("prepareBusinessLibraryFile", "expectedIdentity", "u1", "expectedWorkspaceId", "team_t1_u1", "action", "preview", "bytes", png(), "name", name, "mime", "image/png");
            call("openBusinessLibraryPreview", "expectedIdentity", "u1", "expectedWorkspaceId", "team_t1_u1", "handle", handle);
            viewers.add(Robolectric.buildActivity(CrmMediaViewerActivity.class, shadowOf(activity).getNextStartedActivity()).setup());
        }
        // The first viewer finishes, and Android destroys it, which releases its own preview.
        assertTrue(viewers.get(0).get().isFinishing());
        // The first viewer is taken through pause, stop and destroy, and the main looper is idled
        // so work posted by its destruction runs before the second viewer and its handle are
        // checked.
        viewers.get(0).pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertTrue(!viewers.get(1).get().isFinishing());
        assertEquals(true, call("renewBusinessLibraryPreview", "expectedIdentity", "u1", "expectedWorkspaceId", "team_t1_u1", "handle", handle));

        // A shared string counts once however many runs it has, and an empty one keeps its place.
        byte[] sheet = zip("xl/sharedStrings.xml", "<sst><si><t/></si><si><r><t>To</t></r><r><t>tal</t></r></si></sst>",
                "xl/worksheets/sheet1.xml", "<worksheet><sheetData><row><c t=\"s\"><v>1</v></c><c><v>42</v></c></row></sheetData></worksheet>");
        // The cell's t="s" value 1 selects the second si, whose runs "To" and "tal" join to Total;
        // the empty first si still holds index 0, which is why index 1 lands there.
        handle = call("prepareBusinessLibraryFile", "expectedIdentity", "u1", "expectedWorkspaceId", "team_t1_u1", "action", "preview", "bytes", sheet,
                "name", "budget.xlsx", "mime", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        assertEquals("Total  42  \n", call("readBusinessOfficePreview", "expectedIdentity", "u1", "expectedWorkspaceId", "team_t1_u1", "handle", handle));
    }
}
